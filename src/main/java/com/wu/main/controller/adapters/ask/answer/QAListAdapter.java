/*
 * Lists questions with the asker's avatar and nickname, a type badge, a text line, a time line and
 * a status label. setList either replaces the list or appends a page to it, getView binds each row
 * through a ViewHolder, and the last-item getters report the final row's status time and question
 * status. notifyFromInfoDetail copies fields from a detail result into an existing row and
 * redraws.
 */
package com.wu.main.controller.adapters.ask.answer;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.wu.main.widget.textview.QAStatusTextView;

import java.util.List;

/**
 * Description:
 * 问题列表适配器
 */

public class QAListAdapter extends BaseAdapter {
    private Activity      context;
    /**
     * Held by reference: setList stores the caller's list itself, and a later append adds into
     * that same object.
     */
    private List<QAInfo> list;

    public QAListAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<QAInfo> list, boolean isAdd) {
        if (isAdd) {
            if (this.list == null) {
                this.list = list;
            } else {
                // Appending keeps existing rows and adds the new page after them; when nothing was
                // loaded yet, the first page is adopted as is.
                this.list.addAll(list);
            }
        } else {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public QAInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's status time, not its position, so getLastItemId yields the
        // status time of the final row.
        return getItem(position).getStatusTime();
    }
    /**
     * 获取最后一条消息ID
     */
    public long getLastItemId() {
        // An empty or null list yields 0; with three rows this returns the status time of row 2.
        return CollectionUtils.isEmpty(list) ? 0 : getItemId(list.size() - 1);
    }
    /**
     * 获取最后一条消息状态
     */
    public int getLastItemStatus() {
        return CollectionUtils.isEmpty(list) ? 0 : getItem(list.size() - 1).getQuestionStatus();
    }
    /**
     * 来自 info 信息详情的刷新
     *
     * @param position
     * @param qaInfo
     */
    public void notifyFromInfoDetail(int position, QAInfo qaInfo) {
        // Out-of-range positions are ignored without a redraw.
        if (position >= 0 && position < list.size()) {
            QAInfo info = list.get(position);

            // Status 4 and 6 are both stored as 0 in the list row, while any other status is
            // copied unchanged; a row that comes back with 6 is therefore drawn with status 0.
            if (qaInfo.getQuestionStatus() == 4 || qaInfo.getQuestionStatus() == 6) {
                // 已取消、已超时
                info.setQuestionStatus(0);
            } else {
                info.setQuestionStatus(qaInfo.getQuestionStatus());
            }
            // Status time also serves as the row id, so this update changes what getItemId and
            // getLastItemId report for this row.
            info.setStatusTime(qaInfo.getStatusTime());

            info.setUser(qaInfo.getUser());
            info.setQuestionType(qaInfo.getQuestionType());
            info.setQuestionId(qaInfo.getQuestionId());
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qa_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setData(list.get(position));
        return convertView;
    }

    private class ViewHolder {
        private View             mLlUserInfo;
        private HeaderImageView  mHivHead;
        private NicknameTextView mBtvNick;
        private BaseTextView     mBtvText;
        private BaseTextView     mBtvTime;
        private BaseTextView     mBtvQaType;
        private QAStatusTextView mQAtvStatus;

        private ShapeDrawable mSdShapeComment;
        private ShapeDrawable mSdShapeGuide;

        public ViewHolder(View convertView) {
            if (convertView != null) {
                mLlUserInfo = convertView.findViewById(R.id.ll_user_info);

                mHivHead = (HeaderImageView) convertView.findViewById(R.id.hiv_head);
                mBtvNick = (NicknameTextView) convertView.findViewById(R.id.btv_nick);
                mBtvText = (BaseTextView) convertView.findViewById(R.id.btv_text);
                mBtvQaType = (BaseTextView) convertView.findViewById(R.id.btv_qa_type);
                mBtvTime = (BaseTextView) convertView.findViewById(R.id.btv_time);
                mQAtvStatus = (QAStatusTextView) convertView.findViewById(R.id.btv_status);

                // Corner radius of 2 dp converted to pixels; the array holds an x and a y radius
                // for each of the four corners, so all corners round equally.
                int radius = DipPxConversion.dipToPx(context, 2);
                float[] round_corner = {radius, radius, radius, radius, radius, radius, radius, radius};

                RoundRectShape shape = new RoundRectShape(round_corner, null, null);
                mSdShapeComment = new ShapeDrawable(shape);
                mSdShapeComment.getPaint().setColor(context.getResources().getColor(R.color.b2));

                // Both badge backgrounds share one shape and differ only in paint color, b2 for
                // comment and r2 for guide.
                mSdShapeGuide = new ShapeDrawable(shape);
                mSdShapeGuide.getPaint().setColor(context.getResources().getColor(R.color.r2));
            }
        }

        public void setData(QAInfo qaInfo) {
            if (qaInfo != null) {
                // 用户信息可能为空
                if (qaInfo.getUser().getUserIntId() == 0) {
                    mLlUserInfo.setVisibility(View.GONE);
                } else {
                    mLlUserInfo.setVisibility(View.VISIBLE);
                    mHivHead.setImage(AppConfig.getImageUrl(qaInfo.getUser().getAvatarId()));
                    mBtvNick.setText(qaInfo.getUser().getNickname());
                    mBtvNick.setIdentity(qaInfo.getUser().getIdentity());
                }

                if (qaInfo.getQuestionType() == 1) {
                    // 点评
                    mBtvQaType.setBackgroundDrawable(mSdShapeComment);
                    mBtvQaType.setText(R.string.qa_type_comment);
                    mBtvText.setText(R.string.qa_type_comment_tip);
                } else if (qaInfo.getQuestionType() == 0) {
                    // 指导
                    mBtvQaType.setBackgroundDrawable(mSdShapeGuide);
                    mBtvQaType.setText(R.string.qa_type_guide);
                    mBtvText.setText(qaInfo.getText());
                } else if (qaInfo.getQuestionType() == 2) {
                    // 其他，留待展示其他条目
                    String text = TextUtils.isEmpty(qaInfo.getText()) ?
                            "演唱指导" : qaInfo.getText();
                    // Type 2 shows no badge: background and text are cleared so a recycled row
                    // does not keep the previous badge, and the text line falls back to a fixed
                    // default when the question text is empty.
                    mBtvQaType.setBackgroundDrawable(null);
                    mBtvQaType.setText("");
                    mBtvText.setVisibility(View.VISIBLE);
                    mBtvText.setText(text);
                }
                // Status 3 shows the time left computed from the status time, prefixed with the
                // remaining-time label; every other status shows the status time in the common
                // format.
                if (qaInfo.getQuestionStatus() == 3) {
                    mBtvTime.setText(String.format("剩余%s", TimeUtils.askLeftTime(qaInfo.getStatusTime())));
                } else {
                    mBtvTime.setText(TimeUtils.getCommonFormatTime(context, qaInfo.getStatusTime()));
                }
                mQAtvStatus.setStatus(qaInfo.getQuestionStatus());
            }
        }
    }
}
