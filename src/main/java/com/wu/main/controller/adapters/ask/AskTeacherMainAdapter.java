/*
 * Adapter for the list of questions waiting for a teacher's answer, built from QAUnSelectedInfo
 * entries. setData replaces the contents, addData appends, and getLastItemOffsetTime and hasData
 * report on the current contents to callers. Each row shows the asker, the question text, markers
 * for attached audio or practice, and the remaining time. Its answer button first fetches the
 * question through AskData and opens the answer screen only when that call succeeds.
 */
package com.wu.main.controller.adapters.ask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseEllipsizeTextView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.ask.answer.QATeacherAnswerDetailActivity;
import com.wu.main.model.data.ask.AskData;
import com.wu.main.model.info.ask.QAUnSelectedInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 老师待回答的提问列表
 */
public class AskTeacherMainAdapter extends BaseAdapter {
    /**
     * Final list changed in place, so every method works on the same instance.
     */
    private final List<QAUnSelectedInfo> dataSource = new ArrayList<>();

    /**
     * Used to inflate rows and as the source of the Context for the click handlers.
     */
    private LayoutInflater layoutInflater;

    public AskTeacherMainAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 添加数据
     *
     * @param list 数据集合
     */
    public void addData(List<QAUnSelectedInfo> list) {
        // Appends after the existing rows without clearing them; setData is the call that
        // replaces.
        dataSource.addAll(list);
        notifyDataSetChanged();
    }

    public int getCount() {
        return dataSource.size();
    }

    public QAUnSelectedInfo getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the root's layout parameters apply
            // while ListView adds the view itself.
            convertView = layoutInflater.inflate(R.layout.item_ask_teacher_main_layout, parent, false);
            holder = new ViewHolder();
            holder.additional_layout = convertView.findViewById(R.id.additional_layout);
            holder.answer_tv = convertView.findViewById(R.id.answer_tv);
            holder.avatar_iv = convertView.findViewById(R.id.avatar_iv);
            holder.content_tv = convertView.findViewById(R.id.content_tv);
            holder.left_time_tv = convertView.findViewById(R.id.left_time_tv);
            holder.nick_name_tv = convertView.findViewById(R.id.nick_name_tv);
            holder.practice_tv = convertView.findViewById(R.id.practice_tv);
            holder.voice_tv = convertView.findViewById(R.id.voice_tv);
            holder.top_line = convertView.findViewById(R.id.top_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final QAUnSelectedInfo info = getItem(position);
        if (info != null) {
            // Only the first row draws the top divider.
            holder.top_line.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.avatar_iv.setImage(AppConfig.getImageUrl(info.getUser().getAvatarId()));
            holder.nick_name_tv.setText(info.getUser().getNickname());
            // Rows always use the normal identity style, whatever the asker's own identity.
            holder.nick_name_tv.setIdentity(SimpleUserInfo.IDENTITY_NORMAL);
            holder.content_tv.setText(info.getText());
            boolean isSound = info.isSound();
            boolean isCoursesTest = info.isCoursesTest();
            // The extra row is hidden when there is neither audio nor a practice test; otherwise
            // each marker shows for its own flag, so both can appear together.
            if (!isSound && !isCoursesTest) {
                holder.additional_layout.setVisibility(View.GONE);
            } else {
                holder.additional_layout.setVisibility(View.VISIBLE);
                if (isSound) {
                    holder.voice_tv.setVisibility(View.VISIBLE);
                } else {
                    holder.voice_tv.setVisibility(View.GONE);
                }
                if (isCoursesTest) {
                    holder.practice_tv.setVisibility(View.VISIBLE);
                } else {
                    holder.practice_tv.setVisibility(View.GONE);
                }
            }
            // Prefixes "剩余" to the text TimeUtils.askLeftTime builds from the item's offset time.
            holder.left_time_tv.setText(String.format("%s%s","剩余", TimeUtils.askLeftTime(info.getOffsetTime())));
            // The listener is set again on every bind, so a recycled row always acts on its
            // current item.
            holder.answer_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AskData askData = new AskData(layoutInflater.getContext());
                    // On success the answer screen opens for this row's question id; on failure
                    // the returned message shows in a single-button dialog.
                    askData.getQuestion(info.getQuestionId(), new AskData.IGetQuestionListener() {
                        @Override
                        public void onSuccess(String questionId) {
                            QATeacherAnswerDetailActivity.open(layoutInflater.getContext(),info.getQuestionId());
                        }

                        @Override
                        public void onFailed(int errCode, String errMsg) {
                            new WarningDialog.Builder(layoutInflater.getContext()).setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .setContent(errMsg).build().show();
                        }
                    });

                }
            });
        }
        return convertView;
    }

    /**
     * 最后一条数据的偏移时间
     *
     * @return 偏移时间，无数据时为0
     */
    public long getLastItemOffsetTime() {
        // Returns 0 when the list is empty or its last entry is null, otherwise that entry's
        // offset time.
        long offSetTime = 0;
        if (!CollectionUtils.isEmpty(dataSource)) {
            QAUnSelectedInfo info = dataSource.get(dataSource.size() - 1);
            if (info != null) {
                offSetTime = info.getOffsetTime();
            }
        }
        return offSetTime;
    }

    /**
     * 判断当前的集合中是否含有数据
     *
     * @return true or false
     */
    public boolean hasData() {
        return !CollectionUtils.isEmpty(dataSource);
    }

    /**
     * 设置新的数据
     *
     * @param data 新的数据集合
     */
    public void setData(List<QAUnSelectedInfo> data) {
        // Clears before adding, so a null or empty list leaves the adapter empty and still
        // refreshes the view.
        dataSource.clear();
        if (!CollectionUtils.isEmpty(data)) {
            dataSource.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the row's subviews so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        private View practice_tv;
        private View voice_tv;
        private View top_line;
        private View additional_layout;
        private View answer_tv;
        private HeaderImageView avatar_iv;
        private BaseEllipsizeTextView content_tv;
        private BaseTextView left_time_tv;
        private NicknameTextView nick_name_tv;
    }
}
