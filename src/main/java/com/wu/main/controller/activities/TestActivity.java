/*
 * Demo screen that fills a VerticalCarouselView with twenty generated user entries and places a
 * repeated long text in a ScrollViewEditText.
 */
package com.wu.main.controller.activities;

import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.model.info.plan.PlanDetail;
import com.wu.main.widget.listview.VerticalCarouselView;
import com.wu.main.widget.textview.ScrollViewEditText;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity
{
    @Override
    protected void initViews()
    {
        super.initViews();
        setContentView(R.layout.test_layout);
        VerticalCarouselView carouseView = (VerticalCarouselView) findViewById(R.id.carouseView);
        // The count set here is 98, separate from the twenty entries passed to setData.
        carouseView.setCount(98);
        List<PlanDetail.DisplayedUsersBean> data = new ArrayList<>();
        for (int i = 0; i < 20; i++)
        {
            PlanDetail.DisplayedUsersBean bean = new PlanDetail.DisplayedUsersBean();
            // Every entry shares one avatar and user id and differs only in practice count, 0 to
            // 19.
            bean.setPracticeCount(i);
            bean.setAvaterId("A_10128847_1494237091613_0100.jpg");
            bean.setUserId(10128847);
            data.add(bean);
        }
        carouseView.setData(data);
        ScrollViewEditText textView = (ScrollViewEditText) findViewById(R.id.text_view);
        String text = "说句实在话，华岩寺现在不咋地，只关注经营，连个像样的法物流通处都没有——这样的地方虚云居然挂过单，想来以前还不错。前住持心月大和尚圆寂后有舍利子存世。如果真心三皈依，还是找个好点儿的寺庙为佳。 2.如果不是真心的，只是弄个证儿玩玩，尽管去好了，30块钱好像就能批量办理到，带张免冠照。";
        // The text is tripled so it is long enough to need scrolling inside the view.
        textView.setText(text+text+text);
    }
}
