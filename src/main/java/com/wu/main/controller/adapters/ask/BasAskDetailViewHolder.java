/*
 * Base holder shared by question and reply rows of the question-detail list. It fills the avatar,
 * nickname, time, text, optional voice button and section header, then hands the course area to
 * the subclass through bindCourseLayout. The header at position 2 forwards right-side clicks to
 * orderBtn, which does nothing here and is overridden by subclasses to re-sort the list.
 */
package com.wu.main.controller.adapters.ask;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.ask.QAPlayAudioActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.model.info.ask.DialogueInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;

/**
 * @Description: 提问详情列表项的基础ViewHolder
 */
abstract class BasAskDetailViewHolder implements ListTitleView.IOnListTitleClickListener {
    protected ListTitleView listTitleView;
    protected View bottomMarginView;
    private HeaderImageView mHeader_iv;
    private NicknameTextView mNick_name_tv;
    private BaseTextView mTime_tv;
    private BaseTextView mQuestion_tv;
    private NumberTextView mVoice_tv;
    protected LinearLayout mCourse_layout;

    /**
     * Every layout passed in must contain these ids; the header gets a white background and
     * dividers on both sides.
     */
    BasAskDetailViewHolder(View view) {
        listTitleView = (ListTitleView) view.findViewById(R.id.list_title_view);
        bottomMarginView = view.findViewById(R.id.bottom_margin);
        listTitleView.setBackgroundColor(listTitleView.getContext().getResources().getColor(R.color.white));
        listTitleView.setDividerType(ListTitleView.DividerType.both);
        mHeader_iv = (HeaderImageView) view.findViewById(R.id.header_iv);
        mNick_name_tv = (NicknameTextView) view.findViewById(R.id.nick_name_tv);
        mTime_tv = (BaseTextView) view.findViewById(R.id.time_tv);
        mQuestion_tv = (BaseTextView) view.findViewById(R.id.question_tv);
        mVoice_tv = (NumberTextView) view.findViewById(R.id.voice_tv);
        mCourse_layout = (LinearLayout) view.findViewById(R.id.course_layout);
    }

    /**
     * Binds in a fixed order, ending with bindCourseLayout so the subclass fills the course area
     * after the shared fields are set.
     */
    void bindData(final BaseActivity context, final DialogueInfo dialogueInfo, boolean isDesc, int position) {
        mHeader_iv.setImage(dialogueInfo.getUser().getAvatarUrl());
        mHeader_iv.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Opens the profile of this row's user.
                UserProfileActivity.open(context, dialogueInfo.getUser().getUserId());
            }
        });
        mNick_name_tv.setIdentity(dialogueInfo.getUser().getIdentity());

        mNick_name_tv.setText(dialogueInfo.getUser().getNickname());
        mTime_tv.setText(TimeUtils.getCommonFormatTime(context, dialogueInfo.getCreateTime()));
        mQuestion_tv.setText(dialogueInfo.getText());

        // The voice button appears only when there is a sound file; its label is the duration
        // followed by a double quote, so 12 becomes 12".
        if (TextUtils.isEmpty(dialogueInfo.getSoundFile())) {
            mVoice_tv.setVisibility(View.GONE);
        } else {
            mVoice_tv.setText(dialogueInfo.getSoundTime() + "\"");
            mVoice_tv.setVisibility(View.VISIBLE);
            mVoice_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPlayAudioActivity.open(context, AppConfig.getDownloadUrl(dialogueInfo.getSoundFile()));
                }
            });
        }
        // Positions 0 and 1 are titled "提问", all later ones "追问".
        listTitleView.setTitleText(position < 2 ? "提问" : "追问");
        // Only position 2 gets a sort icon, chosen by isDesc; 0 means no icon for every other
        // position.
        listTitleView.setRightDrawable(position == 2 ? isDesc ? R.mipmap.public_dscending : R.mipmap.public_ascending : 0);
        // Clearing the listener on other positions keeps a recycled header from still triggering a
        // sort.
        listTitleView.setOnListTitleClickListener(position == 2 ? this : null);
        bindCourseLayout(dialogueInfo);
    }

    abstract void bindCourseLayout(final DialogueInfo dialogueInfo);

    @Override
    public void onItemClick(ListTitleView titleView) {

    }

    @Override
    public void onRightClick(ListTitleView titleView) {
        orderBtn();
    }

    void showTitle(boolean isShow) {
        listTitleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts on the bottomMarginView field found in this class's constructor.
     */
    void showBottomMarginView(boolean isShow) {
        bottomMarginView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing by default; subclasses override it to call the adapter's order().
     */
    void orderBtn() {

    }
}
