/*
 * Feeds a comment list whose first row is a blank placeholder, followed by one row per
 * DetailCommentInfo, so adapter position n maps to list index n-1. Each row shows the commenter's
 * avatar, name and time, the praise state and count, and the comment text. When the comment
 * answers an earlier one, that comment is quoted with a coloured nickname. Praising goes through
 * PraiseListData and updates the row only on success. Reply and row taps are passed to the
 * IClickListener set through setClickListener, together with the row's position and current
 * height.
 */
package com.wu.main.controller.adapters.circle;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.model.data.circle.PraiseListData;
import com.wu.main.model.info.circle.DetailCommentInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.ExpandableTextView;
import com.wu.main.widget.textview.NicknameTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DetailCommentInfo> mList = new ArrayList<>();
    /**
     * Optional; while it is null, reply and row taps do nothing.
     */
    private IClickListener mClickListener;
    /**
     * Sends the praise requests for comments; built once from the context in the constructor.
     */
    private PraiseListData mPraiseData;

    /**
     * Both callbacks get the adapter position, which counts the placeholder row, and the tapped
     * row's height in pixels.
     */
    public interface IClickListener {
        void onReplyBtnClick(int position, DetailCommentInfo comment, int height);

        void onItemViewClick(int position, int height);
    }

    public CommentAdapter(Context context) {
        mContext = context;
        mPraiseData = new PraiseListData(context);
    }

    /**
     * A null or empty list leaves the adapter with only the placeholder row.
     */
    public void setData(ArrayList<DetailCommentInfo> list) {
        mList.clear();
        if (!CollectionUtils.isEmpty(list)) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(ArrayList<DetailCommentInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(DetailCommentInfo info) {
        mList.add(info);
        notifyDataSetChanged();
    }

    /**
     * Puts a new comment directly below the placeholder, at adapter position 1.
     */
    public void addDataTop(DetailCommentInfo info) {
        mList.add(0, info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra for the leading placeholder row; e.g. three comments give a count of 4.
        return mList.size() + 1;
    }

    @Override
    public DetailCommentInfo getItem(int position) {
        // Position 0 is the placeholder and has no data; position 3 returns mList index 2.
        return position == 0 ? null : mList.get(position - 1);
    }


    @Override
    public long getItemId(int position) {
        // Shifted the same way as getItem, so the placeholder reports -1.
        return position - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The placeholder is a new blank view each time and never reuses convertView.
        if (position == 0) {
            return new View(mContext);
        }

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.comment_item_layout, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view with no ViewHolder tag, such as the blank placeholder, cannot be
            // bound, so a comment row is inflated in its place.
            if (convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).
                        inflate(R.layout.comment_item_layout, null, false);
                holder = new ViewHolder(convertView);
            }
        }

        holder.bindData(position, getItem(position));
        return convertView;
    }

    /**
     * List.remove matches by equals, so the argument must equal an entry in mList. The list is
     * refreshed even when nothing is removed.
     */
    public void deleteComment(DetailCommentInfo commentInfo) {
        mList.remove(commentInfo);
        notifyDataSetChanged();
    }

    class ViewHolder {
        View itemView;
        HeaderImageView headerIv;
        NicknameTextView nickNameTv;
        BaseTextView mTimeTv;
        LinearLayout praiseLayout;
        ImageView praiseFlagIv;
        NumberTextView praiseCount;
        ImageView replyIv;
        ExpandableTextView replCommentTv;
        BaseTextView commontContentTv;
        View bottom_line;

        public ViewHolder(View view) {
            itemView = view;
            headerIv = (HeaderImageView) view.findViewById(R.id.header_iv);
            nickNameTv = (NicknameTextView) view.findViewById(R.id.nick_name_tv);
            mTimeTv = (BaseTextView) view.findViewById(R.id.time_tv);
            praiseLayout = (LinearLayout) view.findViewById(R.id.praise_layout);
            praiseFlagIv = (ImageView) view.findViewById(R.id.praise_flag_iv);
            praiseCount = (NumberTextView) view.findViewById(R.id.praise_count_tv);
            replyIv = (ImageView) view.findViewById(R.id.reply_image);
            bottom_line = view.findViewById(R.id.bottom_line);
            replCommentTv = (ExpandableTextView) view.findViewById(R.id.reply_comment_content_tv);
            commontContentTv = (BaseTextView) view.findViewById(R.id.comment_content_tv);
        }

        /**
         * Does nothing for a null item, which is what getItem returns for position 0. The
         * listeners are set again on every bind so that a recycled row acts on its current comment
         * and position.
         */
        public void bindData(final int position, final DetailCommentInfo commentInfo) {
            if (commentInfo != null) {
                headerIv.setImage(commentInfo.getUser().getAvatarUrl());
                headerIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileActivity.open(mContext, commentInfo.getUser().getUserId());
                    }
                });
                nickNameTv.setText(commentInfo.getUser().getNickname());
                nickNameTv.setIdentity(commentInfo.getUser().getIdentity());

                mTimeTv.setText(TimeUtils.getCommonFormatTime(mContext, commentInfo.getComment().getCreateTime()));

                // The heart icon reflects the cached praise flag; the flag is changed locally only
                // after the praise request reports success.
                praiseFlagIv.setImageResource(commentInfo.getComment().IsPraise() ? R.mipmap.circle_dynamic_details_like_selected : R.mipmap.circle_dynamic_details_like);
                praiseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on a comment that is already praised are ignored, so a praise
                        // cannot be taken back from this row.
                        if (!commentInfo.getComment().IsPraise()) {
                            mPraiseData.praise(commentInfo.getComment().getCommentId(), 1, new PraiseListData.IPraiseListener() {
                                @Override
                                public void onSuccess() {
                                    // Updates the model as well as the view so that later rebinds
                                    // show the same state; e.g. a count of 0 becomes 1 and the
                                    // count text appears.
                                    praiseFlagIv.setImageResource(R.mipmap.circle_dynamic_details_like_selected);
                                    commentInfo.getComment().setIsPraise(1);
                                    int count = commentInfo.getComment().getPraise();
                                    commentInfo.getComment().setPraise(count + 1);
                                    praiseCount.setText(String.valueOf(commentInfo.getComment().getPraise()));
                                    praiseCount.setVisibility(commentInfo.getComment().getPraise() == 0 ? View.GONE : View.VISIBLE);
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                    }
                });
                // The count is hidden when it is zero, so a comment with no praise shows only the
                // icon.
                praiseCount.setText(String.valueOf(commentInfo.getComment().getPraise()));
                praiseCount.setVisibility(commentInfo.getComment().getPraise() == 0 ? View.GONE : View.VISIBLE);

                String replyNickName;
                SpannableString content;
                // 回复
                if (commentInfo.getPreComment() == null || commentInfo.getPreComment().getComment() == null
                        || TextUtils.isEmpty(commentInfo.getPreComment().getComment().getCommentId())) {
                    // No earlier comment to quote: the height is forced to 0 as well as hidden.
                    // The else branch sets it back to WRAP_CONTENT because rows are recycled.
                    replCommentTv.getLayoutParams().height = 0;
                    replCommentTv.setVisibility(View.GONE);
                } else {
                    // The quoted nickname uses colour o1 for official accounts and b1 for everyone
                    // else.
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources()
                            .getColor(commentInfo.getPreComment().getUser().getIdentity() == SimpleUserInfo.IDENTITY_OFFICIAL ? R.color.o1 : R.color.b1));
                    replyNickName = commentInfo.getPreComment().getUser().getNickname();
                    content = new SpannableString(replyNickName + ":" + commentInfo.getPreComment().getComment().getMessage());
                    // Only the nickname is coloured: for nickname "Ann" and message "hi" the text
                    // is "Ann:hi" and the span covers indices 0 to 3, leaving the colon and
                    // message plain.
                    content.setSpan(foregroundColorSpan, 0, replyNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    replCommentTv.setText(content);
                    replCommentTv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    replCommentTv.setVisibility(View.VISIBLE);
                }
                // 评论内容
                commontContentTv.setText(commentInfo.getComment().getMessage());
                // 回复item的动作
                replyIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            // The position passed is the adapter position, one more than the
                            // comment's index in mList.
                            mClickListener.onReplyBtnClick(position, commentInfo, itemView.getHeight());
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onItemViewClick(position, itemView.getHeight());
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops taps from being forwarded.
     */
    public void setClickListener(IClickListener replyBtnClickListener) {
        mClickListener = replyBtnClickListener;
    }
}
