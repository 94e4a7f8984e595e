/*
 * Lets the user pick one of the trains stored in the local curriculum table as a course. initData
 * copies the trains into a fixed source list, and the search action filters it by name into a new
 * list for the adapter. Clearing the search box shows the full list again. Tapping a row returns
 * that course as the "info" extra with RESULT_OK and closes the screen.
 */
package com.wu.main.controller.activities.ask;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.seekbar.SeekView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.ask.RecommendCourseAdapter;
import com.wu.main.entity.course.CourseInfo;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.model.database.curriculum.CurriculumDao;

import java.util.ArrayList;
import java.util.List;

public class QARecommendCourseActivity extends BaseActivity
{
    private BaseListView listView;
    private View      blankHintView;

    /**
     * The unfiltered source list; search never changes it, and only initData refills it.
     */
    private final List<CourseInfo>     list = new ArrayList<>();
    private       RecommendCourseAdapter adapter;

    @Override
    protected void initViews()
    {
        super.initViews();
        // The window resizes for the keyboard, so the list shrinks rather than being covered, and
        // the keyboard starts hidden.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.layout_qa_recommend_course);
        blankHintView = findViewById(R.id.blankHintView);
        blankHintView.setVisibility(View.GONE);

        SeekView seekView = (SeekView) findViewById(R.id.seekView);
        seekView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    search(v.getText());
                }
                // Returning false lets the default editor-action handling run as well.
                return false;
            }
        });
        seekView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only an emptied box resets the view; typing does not filter until the search
                // action.
                if (s.length() == 0)
                {
                    blankHintView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.setData(list);
                }
            }
        });

        listView = (BaseListView) findViewById(R.id.listView);
        adapter = new RecommendCourseAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes the adapter directly, so the chosen item is whatever the
                // adapter currently shows, filtered or not.
                setResult(RESULT_OK, new Intent().putExtra("info", adapter.getItem(position)));
                finish();
            }
        });
    }

    private void search(CharSequence keyword)
    {
        List<CourseInfo> newList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(list))
        {
            for (CourseInfo info : list)
            {
                // contains is a case-sensitive substring test, and an empty keyword matches every
                // name; null entries are skipped.
                if (info != null && info.getName().contains(keyword))
                {
                    newList.add(info);
                }
            }
        }
        adapter.setData(newList);
        // Example: searching for a word that no name contains leaves newList empty, so the blank
        // hint replaces the list.
        if (CollectionUtils.isEmpty(newList))
        {
            blankHintView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else
        {
            blankHintView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData()
    {
        super.initData();
        // The courses are the trains kept in the local table, as course entries.
        List<CourseInfo> dataList = new ArrayList<>();
        for (TrainDetailInfo train : new CurriculumDao(this).queryMyTrain()) {
            dataList.add(new CourseInfo().setCoursesId(train.getTrainId()).setName(train.getName()));
        }
        // Clearing first keeps a repeated initData from duplicating entries; the adapter gets the
        // source list itself.
        list.clear();
        list.addAll(dataList);
        adapter.setData(list);
    }
}
