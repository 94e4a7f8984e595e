/*
 * Shows a short vertical list of users with avatars and practice counts, plus a total count, and
 * scrolls it by one row every five seconds. The adapter reports Integer.MAX_VALUE rows and wraps
 * positions onto the data, so the list keeps moving down without end. A Handler drives the loop:
 * each message schedules the next one, then smooth-scrolls one row while fading the top row out
 * and child 3 in. The loop starts five seconds after construction, steps at once when the view
 * becomes visible, and stops when it is hidden or detached.
 */
package com.wu.main.widget.listview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.model.info.plan.PlanDetail;
import com.wu.main.widget.image.HeaderImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：竖向自动轮播的用户列表
 */
public class VerticalCarouselView extends FrameLayout {
    /**
     * Length in ms of both the smooth scroll and the fade, so the two run together.
     */
    private final int DURATION = 500;
    private BaseListView listView;
    private TextView count_tv;
    private final List<PlanDetail.DisplayedUsersBean> list;
    private Adapter adapter;
    /**
     * Adapter position scrolled to the top. It only grows, and the adapter's modulo maps it back
     * onto the data.
     */
    private int topPosition = 0;
    private ValueAnimator animator;
    /**
     * Rows faded out and in by the current animation, cleared when it ends.
     */
    private View firstView, lastView;

    /**
     * Message 1 is the only message used, and removing it stops the loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Re-queues itself first, so the loop continues every five seconds until message 1 is
            // removed.
            Message message = obtainMessage();
            message.what = 1;
            sendMessageDelayed(message, 5000);

            listView.smoothScrollToPositionFromTop(++topPosition, 0, DURATION);
            // Child 0 is the row leaving at the top. Child 3 follows the three rows that the
            // height set in init makes room for, and it fades in as the list scrolls.
            firstView = listView.getChildAt(0);
            lastView = listView.getChildAt(3);
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float alpha = (Float) animation.getAnimatedValue();
                    if (firstView != null) {
                        firstView.setAlpha(1 - alpha);
                    }
                    // Child 3 may not exist until the scroll lays it out, so it is looked up again
                    // on each frame.
                    if (lastView == null) {
                        lastView = listView.getChildAt(3);
                    }
                    if (lastView != null) {
                        lastView.setAlpha(alpha);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha is restored because list rows are recycled views, and a row left
                    // half-faded would show that way at another position.
                    if (firstView != null) {
                        firstView.setAlpha(1);
                    }
                    if (lastView != null) {
                        lastView.setAlpha(1);
                    }
                    firstView = null;
                    lastView = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    };

    public VerticalCarouselView(@NonNull Context context) {
        this(context, null);
    }

    public VerticalCarouselView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalCarouselView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        list = new ArrayList<>();
        init(context);
    }

    private void init(Context context) {
        // Attaches the layout directly to this FrameLayout. In the layout editor the rest is
        // skipped, so no handler loop starts there.
        LayoutInflater.from(context).inflate(R.layout.layout_vertical_carousel, this, true);
        if (!isInEditMode()) {
            listView = (BaseListView) findViewById(R.id.listView);
            count_tv = (TextView) findViewById(R.id.count_tv);
            adapter = new Adapter(context);
            listView.setAdapter(adapter);
            ViewTreeObserver viewTreeObserver = listView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed after the first layout on API 16 and above. On older versions the
                    // listener stays and reapplies the height on every layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                    // Sized for three rows of 44dp plus twice padding_normal.
                    layoutParams.height = (int) (3 * DipPxConversion.dip2px(getContext(), 44) + 2 * getContext().getResources().getDimension(R.dimen.padding_normal));
                }
            });
            Message message = handler.obtainMessage();
            message.what = 1;
            // First carousel step, five seconds after construction.
            handler.sendMessageDelayed(message, 5000);
        }
    }

    /**
     * Copies the list, so later changes to the caller's list are not shown. A null or empty list
     * leaves the carousel with no rows.
     */
    public void setData(List<PlanDetail.DisplayedUsersBean> list) {
        this.list.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.list.addAll(list);
        }
        refreshView();
    }

    public void setCount(int count) {
        count_tv.setText(String.valueOf(count));
    }

    private void refreshView() {
        adapter.setData(list);
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change. Becoming visible triggers a step at once, which also
        // schedules the following ones, and any other value cancels the pending step.
        if (visibility != getVisibility()) {
            if (visibility == View.VISIBLE) {
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                if (handler != null) {
                    handler.removeMessages(1);
                }
            }
        }
        super.setVisibility(visibility);
    }

    class Adapter extends BaseAdapter {
        private final List<PlanDetail.DisplayedUsersBean> dataSource = new ArrayList<>();
        LayoutInflater layoutInflater;
        ClickListener listener;

        public Adapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
            listener = new ClickListener();
        }

        public void setData(List<PlanDetail.DisplayedUsersBean> list) {
            dataSource.clear();
            if (list != null) {
                dataSource.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Effectively endless when there is data, so the scroll never reaches an end. An empty
            // source yields no rows.
            return CollectionUtils.isEmpty(dataSource) ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public PlanDetail.DisplayedUsersBean getItem(int position) {
            // Wraps positions onto the data: with three users, position 7 shows 7 % 3 = 1, the
            // second user.
            return dataSource.get(position % dataSource.size());
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_vertical_carousel, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.header_iv = (HeaderImageView) convertView.findViewById(R.id.header_iv);
                viewHolder.date_count_tv = (BaseTextView) convertView.findViewById(R.id.date_count_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PlanDetail.DisplayedUsersBean info = getItem(position);
            if (info != null) {
                viewHolder.header_iv.setImage(AppConfig.getImageUrl(info.getAvaterId()));
                viewHolder.date_count_tv.setText(String.valueOf(info.getPracticeCount()));
                // The user id is kept on the avatar for ClickListener, and one shared listener
                // serves every row.
                viewHolder.header_iv.setTag(info.getUserId());
                viewHolder.header_iv.setOnClickListener(listener);
            }
            return convertView;
        }

        class ViewHolder {
            HeaderImageView header_iv;
            BaseTextView date_count_tv;
        }

        class ClickListener extends OnBaseClickListener {

            @Override
            public void onBaseClick(View v) {
                // Reads the id that getView stored on the avatar. It must be an Integer for this
                // cast, and it opens that user's profile.
                Integer userId = (Integer) v.getTag();
                UserProfileActivity.open(VerticalCarouselView.this.getContext(), String.valueOf(userId));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing message 1 ends the loop, so the handler stops scrolling a detached view.
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeMessages(1);
        }
    }
}
