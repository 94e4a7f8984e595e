/*
 * Pages through a photo list in a ViewPager and lets the user toggle the visible photo in the
 * selection held by PhotoPickManager. The list comes from the "image_list" extra or, failing that,
 * from PhotoPickManager.photoList, and the selection is capped at PhotoPickManager.totalNum. The
 * position field tracks the visible page: the page listener updates it, and the select button
 * reads it. The back and complete buttons both write "is_direct_finish" into the launching Intent
 * and call onBackPressed, which returns that Intent as the RESULT_OK data. Tapping a photo slides
 * the title and bottom bars out or back in.
 */
package com.wu.main.controller.activities.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.tool.album.PhotoOriginalAdapter;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;
import com.wu.main.widget.pager.HackyViewPager;
import com.wu.main.widget.tools.photoview.PhotoView;
import com.wu.main.widget.tools.photoview.PhotoViewAttacher;

import java.util.List;

/**
 * 原图浏览
 */

public class PhotoOriginalActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {
    // 组件
    private TextView countView;
    private ImageView iconView;
    private FrameLayout mBottomBar;
    private RelativeLayout mTitleLayout;
    private HackyViewPager viewPager;
    private PhotoOriginalAdapter adapter;

    // 成员变量
    private Intent intent;
    /**
     * Index of the page on screen; 0 unless the "position" extra is given, then kept in step by
     * onPageSelected.
     */
    private int position;
    /**
     * Either the list passed in the Intent or the shared PhotoPickManager.photoList itself, not a
     * copy made here.
     */
    private List<PhotoUpImageItem> list;
    // 事件
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.backView: // 返回
                    // The flag is written into the launching Intent, which onBackPressed returns
                    // as result data: false here, true from the complete button.
                    intent.putExtra("is_direct_finish", false);
                    onBackPressed();
                    break;
                case R.id.selectView: // 选中按钮
                    if (adapter != null) {
                        // Any press of the select button marks the result OK; a later
                        // onBackPressed replaces it with the same code plus the Intent as data.
                        setResult(RESULT_OK);
                        boolean isSelected = adapter.isSelected(position);
                        if (isSelected) {
                            // Deselecting goes through the manager first; the adapter flag, icon
                            // and counter change only if removeData reports success, so the screen
                            // never shows a state the shared list does not hold.
                            boolean isSuccess = PhotoPickManager.removeData(adapter.getPhotoInfo(
                                    position));
                            if (isSuccess) {
                                adapter.setSelected(position, false);
                                iconView.setImageResource(R.mipmap.public_check_unselected);
                                countView.setText(getString(R.string.photo_selected_total,
                                        PhotoPickManager.getSelectedPhotoList().size(),
                                        PhotoPickManager.totalNum));
                            }
                        } else {
                            // A photo can be added only while the selected count is below
                            // totalNum; with totalNum 9 and 9 already chosen, the warning dialog
                            // shows the limit instead.
                            if (PhotoPickManager.getSelectedPhotoList().size()
                                    < PhotoPickManager.totalNum) {
                                // 添加到选中列表中
                                PhotoInfo photoInfo = PhotoPickManager.appendData(
                                        PhotoOriginalActivity.this,
                                        adapter.getPhotoInfo(position));
                                // A null from appendData is shown as a damaged photo, and the
                                // adapter, icon and counter stay untouched.
                                if (photoInfo == null) {
                                    // 提示：照片已损坏
                                    new JiaoChangDialog.Builder(PhotoOriginalActivity.this)
                                            .dialogEnum(JiaoChangDialog.DialogEnum.SINGLE)
                                            .contentName(R.string.photo_damage).build().show();
                                } else {
                                    adapter.setSelected(position, true);
                                    iconView.setImageResource(R.mipmap.public_check_selected);
                                    countView.setText(getString(R.string.photo_selected_total,
                                            PhotoPickManager.getSelectedPhotoList().size(),
                                            PhotoPickManager.totalNum));
                                }
                            } else {
                                new WarningDialog.Builder(PhotoOriginalActivity.this)
                                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                                        .setContent(getString(R.string.select_photo_warning,
                                                PhotoPickManager.totalNum)).build().show();
                            }
                        }
                    }
                    break;
                case R.id.complete_btn: // 完成
                    intent.putExtra("is_direct_finish", true);
                    onBackPressed();
                    break;
            }
        }
    };
    /**
     * Starts true because both bars are visible when the screen opens; onPhotoTap flips it before
     * each animation.
     */
    private boolean mTitleIsShow = true; //当前标题是否显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //1.初始化成员变量
        initObject();
        //2.视图初始化
        initView();
    }

    /**
     * 成员变量初始化
     */
    private void initObject() {
        intent = getIntent();
        // 当前显示图片位置
        if (intent.hasExtra("position")) {
            // The default of 0 is never used because hasExtra was checked, so a missing extra
            // keeps the field's initial 0.
            position = intent.getIntExtra("position", 0);
        }
        // 图片List
        if (intent.hasExtra("image_list")) {
            list = intent.getParcelableArrayListExtra("image_list");
        } else {
            // Without an explicit list, the pager shows the shared pick list, so selection changes
            // and the paged list come from the same manager.
            list = PhotoPickManager.photoList;
        }
    }

    /**
     * UI初始化
     */
    private void initView() {
        setContentView(R.layout._tool_photo_original_layout);
        // 1、返回
        View backView = findViewById(R.id.backView);
        backView.setOnClickListener(clickListener);
        //1.2、标题和底部栏
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mBottomBar = (FrameLayout) findViewById(R.id.bottom_bar);
        // 2、完成按钮
        View complete_btn = findViewById(R.id.complete_btn);
        complete_btn.setOnClickListener(clickListener);

        // 中间文字
        countView = (TextView) findViewById(R.id.countView);
        // The counter shows the current selected count against totalNum and is refreshed after
        // every successful add or remove.
        countView.setText(getString(R.string.photo_selected_total,
                PhotoPickManager.getSelectedPhotoList().size(), PhotoPickManager.totalNum));
        // 3、选择按钮
        View selectView = findViewById(R.id.selectView);
        selectView.setOnClickListener(clickListener);
        iconView = (ImageView) findViewById(R.id.iconView);
        // 4、图片浏览
        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        adapter = new PhotoOriginalAdapter(list, this);
        adapter.setOnPhotoTapListener(this);
        viewPager.setAdapter(adapter);
        // The icon is set directly below, so the first page shows its selection state without
        // depending on the page listener.
        viewPager.setCurrentItem(position);
        // 初始化显示选择状态
        iconView.setImageResource(
                adapter.isSelected(position) ? R.mipmap.public_check_selected
                        : R.mipmap.public_check_unselected);
    }

    // 页面切换监听
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The qualified name is needed because the parameter shadows the field of the same
            // name.
            PhotoOriginalActivity.this.position = position;
            iconView.setImageResource(
                    adapter.isSelected(position) ? R.mipmap.public_check_selected
                            : R.mipmap.public_check_unselected);

            //让当前及相邻view回到原来大小：
            View view = viewPager.findViewWithTag(position);
            // 左边
            View view_pre = viewPager.findViewWithTag(position - 1);
            // 右边
            View view_next = viewPager.findViewWithTag(position + 1);
            //回到原始大小 图片
            if (view != null && view instanceof PhotoView) {
                ((PhotoView) view).setScale(1f);
            }
            // Pages are found by tag equal to their index, which relies on the adapter tagging
            // each view with its position. The neighbours are reset to scale 1 as well, so swiping
            // back shows them unzoomed.
            if (view_pre != null && view_pre instanceof PhotoView) {
                ((PhotoView) view_pre).setScale(1f);
            }
            if (view_next != null && view_next instanceof PhotoView) {
                ((PhotoView) view_next).setScale(1f);
            }
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // 点击图片时切换标题和底部栏的隐藏和显示
        mTitleIsShow = !mTitleIsShow;
        // The flag is flipped first, so startAnimation receives the target state: true means slide
        // in.
        startAnimation(mTitleIsShow);
    }

    /**
     * @param isShow 显示title动画
     * @Description 开始动画
     */
    private void startAnimation(boolean isShow) {
        // 在进入动画时清除之前的动画
        mTitleLayout.clearAnimation();
        // Clearing both bars cancels a slide still running from a previous tap, so quick repeated
        // taps restart from the laid-out position.
        mBottomBar.clearAnimation();

        // 计算属性
        int titleHeight = mTitleLayout.getHeight();
        int bottomBarHeight = mBottomBar.getHeight();

        // 位置以view自身为参照
        TranslateAnimation titleAn = new TranslateAnimation(0, 0, isShow ? 0 - titleHeight : 0,
                isShow ? 0 : 0 - titleHeight);
        // The deltas are pixels from the title's laid-out position. With a 120 px title, showing
        // moves y from -120 to 0 (down into place), and hiding moves it from 0 to -120.
        titleAn.setDuration(1000);
        titleAn.setRepeatCount(0);// 一次
        mTitleLayout.setAnimation(titleAn);

        // The bottom bar mirrors the title with a positive offset: with an 80 px bar, showing runs
        // y from 80 to 0 and hiding from 0 to 80, pushing it below its slot.
        TranslateAnimation bottomAn = new TranslateAnimation(0, 0, isShow ? bottomBarHeight : 0,
                isShow ? 0 : bottomBarHeight);
        bottomAn.setDuration(1000);
        bottomAn.setRepeatCount(0);
        mBottomBar.setAnimation(bottomAn);

        titleAn.startNow();
        bottomAn.startNow();

        //隐藏时动画开始即隐藏，显示时动画结束才显示
        titleAn.setAnimationListener(new Animation.AnimationListener() {
            // Only the title animation has a listener, and it switches visibility for both bars;
            // both animations share the same duration.
            @Override
            public void onAnimationStart(Animation animation) {
                if (!isShow) {
                    mTitleLayout.setVisibility(View.GONE);
                    mBottomBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShow) {
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mBottomBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The launching Intent, including "is_direct_finish", is returned. A hardware back press
        // arrives here without setting that flag, so the Intent keeps whatever value it already
        // held.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
