/*
 * Lists the user's practice history, keeping only records that still have a recording folder on
 * the device, and opens the matching detail screen when a row is tapped. The server's train log is
 * crossed with the local course results by test id, and the kept entries fill the adapter; five or
 * more add a footer note. When a detail screen returns RESULT_OK with data, this screen passes
 * that result to its own caller and closes. Every finish also clears SelectAudioManager's list.
 */
package com.wu.main.controller.activities.ask;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.controller.adapters.user.PracticeHistoryAdapter;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.model.data.user.PracticeData;
import com.wu.main.model.database.curriculum.CourseResultDao;
import com.wu.main.model.info.user.history.TrainLogInfo;
import com.wu.main.tools.haochang.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PracticeAudioMainActivity extends BasePracticeAudioActivity
{
    private PracticeHistoryAdapter adapter;
    private BaseListView listView;
    private View blankHintView;

    @Override
    protected void initViews()
    {
        super.initViews();
        setContentView(R.layout.layout_qa_practice_audio);
        blankHintView = findViewById(R.id.blankHintView);
        listView = (BaseListView) findViewById(R.id.listView);
        // Created empty; rows come only from initData's successful load.
        adapter = new PracticeHistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnBaseItemClickListener()
        {
            @Override
            public void onBaseItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Logger.d("i=" + position + ",l=" + id);
                // id is the item id and is used as the adapter index. The footer row has no adapter
                // item, reports a negative id and is skipped.
                if (id >= 0)
                {
                    Intent intent = new Intent();
                    // The course type picks the detail activity for BREATH, INTONATION or SKILL;
                    // each receives the record's test id as "id" and its name as "courseName".
                    switch (adapter.getItem((int) id).getCoursesType())
                    {
                        case BREATH:
                            intent.setClass(PracticeAudioMainActivity.this, PracticeAudioBreathActivity.class);
                            break;
                        case INTONATION:
                            intent.setClass(PracticeAudioMainActivity.this, PracticeAudioIntonationActivity.class);
                            break;
                        case SKILL:
                            intent.setClass(PracticeAudioMainActivity.this, PracticeAudioSkillActivity.class);
                            break;
                        default:
                            break;
                    }
                    intent.putExtra("id", adapter.getItem((int) id).getTestId()).putExtra("courseName", adapter.getItem((int) id).getName());
                    startActivityForResult(intent, 200);
                }
            }
        });
    }

    @Override
    protected void initData()
    {
        new PracticeData().getTrainLog(this, 0, 0L, new PracticeData.IOnTrainLogListener()
        {
            @Override
            public void onSuccess(int studyDay, int studyDone, int studyTime, List<TrainLogInfo> list)
            {
                List<TrainLogInfo> newList = new ArrayList<>();
                List<CourseResult> courseResuls = new CourseResultDao().queryCourseResult();
                // If either the server list or the local results are empty, nothing is kept and
                // the blank hint shows.
                if (!CollectionUtils.isEmpty(list) && !CollectionUtils.isEmpty(courseResuls))
                {
                    for (TrainLogInfo info : list)
                    {
                        if (info != null)
                        {
                            for (CourseResult result : courseResuls)
                            {
                                // Test ids match server ids ignoring case; an entry is added once
                                // for each matching local result whose folder exists, so two such
                                // results add it twice.
                                if (result != null && info.getTestId().equalsIgnoreCase(result.getServerId()))
                                {
                                    // The practice folder path is built from the local course id
                                    // and practice time; only an existing directory counts, and a
                                    // plain file at that path is skipped.
                                    String path = SDCardConfig.PRACTISE_USER_PATH(result.getCourseId(), result.getPractiseTime());
                                    File file = new File(path);
                                    if (file != null && file.isDirectory() && file.exists())
                                    {
                                        newList.add(info);
                                    }
                                }
                            }
                        }
                    }
                }

                if (CollectionUtils.isEmpty(newList))
                {
                    blankHintView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else
                {
                    blankHintView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Example: seven kept entries show the first five in server order plus a
                    // footer; four show all four with no footer; exactly five also get the footer.
                    if (newList.size() < 5)
                    {
                        adapter.addData(newList);
                    } else
                    {
                        adapter.addData(newList.subList(0, 5));
                        BaseTextView footerView = new BaseTextView(PracticeAudioMainActivity.this);
                        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
                        footerView.setText("仅保存最新5课的练习音频");
                        footerView.setTextColor(getResources().getColor(R.color.black_normal));
                        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
                        footerView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_max), 0, (int) getResources().getDimension(R.dimen.padding_max));
                        listView.addFooterView(footerView);
                    }
                }
            }

            @Override
            public void onError(int errno, String errMsg)
            {
                // Errors only log the thread name; the views keep the state the layout gave them.
                Logger.d("onError" + Thread.currentThread().getName());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result with data from any launched screen is
        // handed back and this screen closes.
        if (resultCode == RESULT_OK && data != null)
        {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs after super.finish on every close that goes through finish, including the one in
        // onActivityResult and the default back press.
        SelectAudioManager.clearList();
    }
}
