/*
 * Feeds a RecyclerView with one cell per detection record, drawing each score as a dot on a
 * vertical scale, with Bezier curve segments joining it to its neighbours. The constructor takes
 * the best and earliest records off the front of the supplied list, sorts the rest oldest first,
 * pads the list with blank records, adds one trailing blank and selects the newest real record.
 * Selection is kept in the records' checked flags and in the currentInfo, lastBest and
 * lastEarliest fields. DotClick, onBestButtonClick and onEarliestButtonClick update these fields,
 * call the listener and request a full rebind. onBindViewHolder reads that state to place labels,
 * dots and curves, and the isClick and isAnim flags decide whether a rebind animates.
 */
package com.wu.main.controller.adapters.detection;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.detection.BaseDetectionRecordInfo;
import com.wu.main.widget.view.BezierCurveView;
import com.wu.main.widget.view.DashedView;
import com.wu.main.widget.view.Dot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 曲线视图适配器
 */
public class VoiceStabilityDetectionRecordAdapter extends RecyclerView.Adapter<VoiceStabilityDetectionRecordAdapter.BezierViewHolder> {
    
    /**
     * Receives each selection change with four values: the record, its adapter index (-1 when the
     * record has no cell), and whether its checkLogId matches the best or earliest record,
     * ignoring case.
     */
    public interface IOnRecordCheckListener {
        void onChecked(BaseDetectionRecordInfo info, int index, boolean isBestRecord, boolean isFirstRecord);
    }
    
    /**
     * Caches the views of one item_bezier cell. quad_left joins the previous cell's point to this
     * one, and quad_right joins this point to the next cell's point.
     */
    class BezierViewHolder extends RecyclerView.ViewHolder {
        DashedView dash_view;
        NumberTextView time_tv;
        Dot dot_view;
        BezierCurveView quad_left;
        BezierCurveView quad_right;
        BaseTextView score_tv;
        BaseTextView score_additional_tv;
        
        BezierViewHolder(View itemView) {
            super(itemView);
            dash_view = (DashedView) itemView.findViewById(R.id.dash_view);
            time_tv = (NumberTextView) itemView.findViewById(R.id.time_tv);
            dot_view = (Dot) itemView.findViewById(R.id.dot_view);
            quad_left = (BezierCurveView) itemView.findViewById(R.id.quad_left);
            quad_right = (BezierCurveView) itemView.findViewById(R.id.quad_right);
            score_tv = (BaseTextView) itemView.findViewById(R.id.score_tv);
            score_additional_tv = (BaseTextView) itemView.findViewById(R.id.score_additional_tv);
        }
    }
    
    /**
     * dot点击事件
     */
    class DotClick extends OnBaseClickListener {
        /**
         * Record and adapter index captured at bind time. Every bind attaches a new DotClick, so
         * these values always match the cell's current binding.
         */
        private BaseDetectionRecordInfo info;
        private int position;
        
        public DotClick(BaseDetectionRecordInfo info, int position) {
            this.info = info;
            this.position = position;
        }
        
        @Override
        public void onBaseClick(View v) {
            // Clicking a dot that is already checked does nothing, so the listener is never told
            // twice about the same selection.
            if (!info.isChecked()) {
                // Clearing every flag before setting this one leaves a single checked record among
                // the cells, and the labels in onBindViewHolder depend on that.
                cancelCheck();
                info.setChecked(true);
                
                boolean isBest = false;
                boolean isEarliest = false;
                // Best and earliest are recognised by case-insensitive checkLogId equality. If the
                // best or earliest record has an empty id, it never matches.
                if (bestInfo != null && !TextUtils.isEmpty(bestInfo.getCheckLogId())) {
                    isBest = bestInfo.getCheckLogId().equalsIgnoreCase(info.getCheckLogId());
                }
                if (earliestInfo != null && !TextUtils.isEmpty(earliestInfo.getCheckLogId())) {
                    isEarliest = earliestInfo.getCheckLogId().equalsIgnoreCase(info.getCheckLogId());
                }
                
                if (listener != null) {
                    listener.onChecked(info, position, isBest, isEarliest);
                    // Before the selection moves, the previous selection is saved as lastBest (or
                    // lastEarliest) when the new record is the best (or earliest). A later button
                    // press while on that record can then jump back to it.
                    if (isBest) {
                        lastBestInfo = currentInfo;
                        lastBestPosition = currentPosition;
                    }
                    if (isEarliest) {
                        lastEarliestInfo = currentInfo;
                        lastEarliestPosition = currentPosition;
                    }
                    
                    // The selection fields are updated only when a listener is set.
                    currentInfo = info;
                    currentPosition = position;
                }
                
                // Makes the coming rebind grow the score labels instead of drawing them at full
                // size at once.
                isClick = true;
                
                // A full rebind is needed because several cells change: the old and new checked
                // cells, plus the cells to their right, whose score_additional_tv repeats the
                // checked label.
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Cells in display order: leading blank padding, then real records from oldest to newest, then
     * one trailing blank.
     */
    private final ArrayList<BaseDetectionRecordInfo> dataSource = new ArrayList<>();
    private Context context;
    /**
     * Pixel height of the score scale. A score s sits height * (1 - s/100) below the 55dp top
     * offset used throughout onBindViewHolder.
     */
    private int height;
    private IOnRecordCheckListener listener;
    /**
     * Taken from indexes 0 and 1 of the constructor's list and never added to dataSource. They
     * only have a cell if a record with the same checkLogId is among the remaining records.
     */
    private BaseDetectionRecordInfo bestInfo;
    private BaseDetectionRecordInfo earliestInfo;
    /**
     * Currently selected record and its cell index. The index is -1 when the selection is bestInfo
     * or earliestInfo and no cell matches it.
     */
    private BaseDetectionRecordInfo currentInfo;
    /**
     * The record selected just before the selection moved to the best (lastBest) or earliest
     * (lastEarliest) record, with its index. The buttons return to it when pressed while already
     * on that record.
     */
    private BaseDetectionRecordInfo lastBestInfo;
    private BaseDetectionRecordInfo lastEarliestInfo;
    /**
     * Unit text shown after each score; it is copied from bestInfo onto the trailing blank record.
     */
    private String suffix;
    private int currentPosition = -1;
    private int lastBestPosition = -1;
    private int lastEarliestPosition = -1;
    
    /**
     * Set by every selection change that selects a cell. onBindViewHolder clears it only after it
     * starts a neighbour label animation.
     */
    private boolean isClick = false;    //是否是点击时候的动画
    
    /**
     * Length of the label growth animation, in milliseconds as ValueAnimator expects.
     */
    private final int DURATION = 200;
    
    public VoiceStabilityDetectionRecordAdapter(Context context, ArrayList<? extends BaseDetectionRecordInfo> source, int height, IOnRecordCheckListener listener) {
        this.context = context;
        this.height = height;
        this.listener = listener;
        
        dataSource.clear();
        // With two or fewer records nothing is loaded. The adapter stays empty and bestInfo and
        // earliestInfo stay null, so both button handlers do nothing.
        if (source != null && source.size() > 2) {
            // Two calls to remove(0) take the first two elements out of the caller's list in
            // place. The first is treated as the best record and the second as the earliest.
            bestInfo = source.remove(0);
            suffix = bestInfo.getSuffix();
            earliestInfo = source.remove(0);
            
            // Orders by createTime ascending, oldest first. Equal times, and a null on either
            // side, return 0.
            Comparator<BaseDetectionRecordInfo> comparator = new Comparator<BaseDetectionRecordInfo>() {
                @Override
                public int compare(BaseDetectionRecordInfo lhs, BaseDetectionRecordInfo rhs) {
                    int result = 0;
                    if (null != lhs && null != rhs) {
                        if (lhs.getCreateTime() > rhs.getCreateTime()) {
                            result = 1;
                        } else if (lhs.getCreateTime() < rhs.getCreateTime()) {
                            result = -1;
                        }
                        
                    }
                    return result;
                }
            };
            // Sorts the caller's list in place; dataSource then receives the records oldest first.
            Collections.sort(source, comparator);
            
            dataSource.addAll(source);
            
            // Blank records are inserted at the front until at least five cells exist. Example:
            // four input records leave two after the removals, so three blanks go in front and the
            // real records sit at indexes 3 and 4.
            int size = dataSource.size();
            if (size < 5) {
                for (int i = 0; i < 5 - size; i++) {
                    BaseDetectionRecordInfo info = new BaseDetectionRecordInfo();
                    dataSource.add(0, info);
                }
            }
            
            // Closing blank cell that carries the suffix. As the last position it is drawn without
            // dot, dash or curves.
            BaseDetectionRecordInfo data = new BaseDetectionRecordInfo();
            data.setSuffix(suffix);
            dataSource.add(data);
            
            // Index size - 2 is the last real record, the newest after the ascending sort, and it
            // becomes the initial selection. In the example above that is index 4 of 6.
            BaseDetectionRecordInfo info = dataSource.get(dataSource.size() - 2);
            if (info != null) {
                info.setChecked(true);
                
                boolean isBest = false;
                boolean isEarliest = false;
                if (bestInfo != null && !TextUtils.isEmpty(bestInfo.getCheckLogId())) {
                    if (bestInfo.getCheckLogId().equalsIgnoreCase(info.getCheckLogId())) {
                        isBest = true;
                    }
                }
                if (earliestInfo != null && !TextUtils.isEmpty(earliestInfo.getCheckLogId())) {
                    if (earliestInfo.getCheckLogId().equalsIgnoreCase(info.getCheckLogId())) {
                        isEarliest = true;
                    }
                }
                
                // The initial selection is stored in currentInfo and currentPosition only when a
                // listener is present.
                if (listener != null) {
                    listener.onChecked(info, dataSource.size() - 2, isBest, isEarliest);
                    currentInfo = info;
                    currentPosition = dataSource.size() - 2;
                    
                    // When the newest record is itself the best or earliest, lastBest or
                    // lastEarliest starts out pointing at it.
                    if (isBest) {
                        lastBestInfo = currentInfo;
                        lastBestPosition = currentPosition;
                    }
                    if (isEarliest) {
                        lastEarliestInfo = currentInfo;
                        lastEarliestPosition = currentPosition;
                    }
                }
            }
        }
    }
    
    @Override
    public BezierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BezierViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_bezier, parent, false));
    }
    
    @Override
    public void onBindViewHolder(BezierViewHolder holder, int position) {
        final BaseDetectionRecordInfo info = dataSource.get(position);
        
        BaseDetectionRecordInfo infoPre = null;
        BaseDetectionRecordInfo infoNext = null;
        
        if (info != null) {
            // The trailing blank cell shows neither dash nor dot. Blank padding cells, which have
            // an empty checkLogId, show only the dash.
            if (position == getItemCount() - 1) {
                holder.dash_view.setVisibility(View.GONE);
                holder.dot_view.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(info.getCheckLogId())) {
                    holder.dash_view.setVisibility(View.VISIBLE);
                    holder.dot_view.setVisibility(View.GONE);
                } else {
                    holder.dash_view.setVisibility(View.VISIBLE);
                    holder.dot_view.setVisibility(View.VISIBLE);
                }
            }
            
            holder.time_tv.setText(TimeUtils.getTime(info.getCreateTime(), TimeUtils.TIMETYPE.MM_dd));
            holder.dot_view.setChecked(info.isChecked());
            // The checked record's date is drawn darker and in bold.
            holder.time_tv.setTextColor(context.getResources().getColor(info.isChecked() ? R.color.black_huge : R.color.black_normal));
            holder.time_tv.getPaint().setFakeBoldText(info.isChecked());

            
            final int score = info.getScore();
            if (info.isChecked()) {
                holder.score_tv.setVisibility(View.VISIBLE);
                holder.score_tv.setText(info.getScore() + info.getSuffix());
                
                
                // Top of a label placed above the point: point y (scale offset + 55dp), minus the
                // 40dp label height, minus a 5dp gap. Example at density 1 with height 300: score
                // 80 gives 60 - 5 - 40 + 55 = 70, which is at least 55, so the label stays above.
                float y = height * (1 - score / 100f) - DipPxConversion.dip2px(context, 5) - DipPxConversion.dip2px(context, 40) + DipPxConversion.dip2px(context, 55);
                final boolean isOutOfBounds;
                // A label that would start above the 55dp top is flipped below the point with the
                // other background. Example: score 95 gives 15 - 45 + 55 = 25, which is under 55,
                // so y becomes 15 + 5 + 55 = 75.
                if (y < DipPxConversion.dip2px(context, 55)) {
                    isOutOfBounds = true;
                    holder.score_tv.setBackgroundResource(R.drawable.public_alert_2);
                    y = height * (1 - score / 100f) + DipPxConversion.dip2px(context, 5) + DipPxConversion.dip2px(context, 55);
                } else {
                    isOutOfBounds = false;
                    holder.score_tv.setBackgroundResource(R.drawable.public_alert);
                }
                final FrameLayout.LayoutParams scoreLayout = (FrameLayout.LayoutParams) holder.score_tv.getLayoutParams();

                // On a click-triggered bind the label height grows from 0 to 40dp over DURATION. A
                // label above the point has its top moved up by the current height each frame, so
                // its bottom edge stays 5dp above the point. A flipped label keeps its top and
                // grows downward.
                if (isClick) {
                    ValueAnimator animator = ValueAnimator.ofInt(0, DipPxConversion.dip2px(context, 40));
                    animator.setTarget(holder.score_tv);
                    animator.setDuration(DURATION);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            scoreLayout.height= value;
                            holder.score_tv.setLayoutParams(scoreLayout);

                            if (!isOutOfBounds) {
                                holder.score_tv.setY(height * (1 - score / 100f) - DipPxConversion.dip2px(context, 5) + DipPxConversion.dip2px(context, 55) - value);
                            }
                        }
                    });
                    animator.start();
                }

                holder.score_tv.setY(y);
            } else {
                holder.score_tv.setVisibility(View.GONE);
            }
            
            if (position > 0) {
                infoPre = dataSource.get(position - 1);
            }
            if (position < getItemCount() - 1) {
                infoNext = dataSource.get(position + 1);
            }
            
            // The cell right after the checked record repeats that record's label in
            // score_additional_tv. It uses the same placement, flip rule and animation, computed
            // from the previous record's score.
            if (infoPre != null && infoPre.isChecked()) {
                holder.score_additional_tv.setVisibility(View.VISIBLE);
                holder.score_additional_tv.setText(infoPre.getScore() + infoPre.getSuffix());
                
                
                float y = height * (1 - infoPre.getScore() / 100f) - DipPxConversion.dip2px(context, 5) - DipPxConversion.dip2px(context, 40) + DipPxConversion.dip2px(context, 55);
                final boolean isOutOfBounds;
                if (y < DipPxConversion.dip2px(context, 55)) {
                    isOutOfBounds = true;
                    holder.score_additional_tv.setBackgroundResource(R.drawable.public_alert_2);
                    y = height * (1 - infoPre.getScore() / 100f) + DipPxConversion.dip2px(context, 5) + DipPxConversion.dip2px(context, 55);
                } else {
                    isOutOfBounds = false;
                    holder.score_additional_tv.setBackgroundResource(R.drawable.public_alert);
                }
                final BaseDetectionRecordInfo finalInfoPre = infoPre;
                final FrameLayout.LayoutParams scoreAddLayout = (FrameLayout.LayoutParams) holder.score_additional_tv.getLayoutParams();

                if (isClick) {
                    ValueAnimator animator = ValueAnimator.ofInt(0, DipPxConversion.dip2px(context, 40));
                    animator.setTarget(holder.score_additional_tv);
                    animator.setDuration(DURATION);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            scoreAddLayout.height= value;
                            holder.score_additional_tv.setLayoutParams(scoreAddLayout);

                            if (!isOutOfBounds) {
                                holder.score_additional_tv.setY(height * (1 - finalInfoPre.getScore() / 100f) - DipPxConversion.dip2px(context, 5) + DipPxConversion.dip2px(context, 55) - value);
                            }
                        }
                    });
                    animator.start();

                    // isClick is cleared only here, after the neighbour label animation starts, so
                    // it stays set until the cell that follows the checked record is bound.
                    isClick = false;
                }

                holder.score_additional_tv.setY(y);
            } else {
                holder.score_additional_tv.setVisibility(View.GONE);
            }
            
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.dot_view.getLayoutParams();
            
            // Points used in one cell: this record's point is at x = 25dp, the previous record's
            // at -25dp and the next record's at 75dp. All of them use the y mapping height * (1 -
            // score/100) + 55dp.
            int x = DipPxConversion.dip2px(context, 25);
            int y = (int) (height * (1 - score / 100f)) + DipPxConversion.dip2px(context, 55);
            // The dot is laid out with its top 15dp above the point.
            layoutParams.topMargin = y - DipPxConversion.dip2px(context, 15);
            
            // 右侧控制
            int nextX = DipPxConversion.dip2px(context, 75);
            int nextY;
            if (position < getItemCount() - 1) {
                BaseDetectionRecordInfo nextInfo = dataSource.get(position + 1);
                int nextScore = nextInfo.getScore();
                nextY = (int) (height * (1 - nextScore / 100f)) + DipPxConversion.dip2px(context, 55);
            } else {
                // With no next cell, the endpoint falls back to y = 55dp, the level of a score of
                // 100. The previous-point branch below does the same for the first cell.
                nextY = DipPxConversion.dip2px(context, 55) + 0;
            }

            int preX = -(DipPxConversion.dip2px(context, 25));
            int preY;
            if (position > 0) {
                BaseDetectionRecordInfo preInfo = dataSource.get(position - 1);
                int preScore = preInfo.getScore();
                preY = (int) (height * (1 - preScore / 100f)) + DipPxConversion.dip2px(context, 55);
            } else {
                preY = DipPxConversion.dip2px(context, 55) + 0;
            }
            
            holder.quad_right.setPoint(new PointF(x, y), new PointF(nextX, nextY));
            holder.quad_left.setPoint(new PointF(preX, preY), new PointF(x, y));
            
            // 曲线显示控制
            if (position == 0) {
                holder.quad_left.setVisibility(View.GONE);
                if (getItemCount() > 2) {
                    holder.quad_right.setVisibility(View.VISIBLE);
                } else {
                    holder.quad_right.setVisibility(View.GONE);
                }
            } else {
                if (position == getItemCount() - 2) {
                    holder.quad_left.setVisibility(View.VISIBLE);
                    holder.quad_right.setVisibility(View.GONE);
                } else if (position == getItemCount() - 1) {
                    holder.quad_left.setVisibility(View.GONE);
                    holder.quad_right.setVisibility(View.GONE);
                } else {
                    holder.quad_right.setVisibility(View.VISIBLE);
                    holder.quad_left.setVisibility(View.VISIBLE);
                }
            }
            
            // Any segment that touches a blank record (empty checkLogId) or a missing neighbour is
            // hidden, so padding cells draw no curves.
            if (TextUtils.isEmpty(info.getCheckLogId())) {
                holder.quad_left.setVisibility(View.GONE);
                holder.quad_right.setVisibility(View.GONE);
            }
            if (infoPre == null || TextUtils.isEmpty(infoPre.getCheckLogId())) {
                holder.quad_left.setVisibility(View.GONE);
            }
            if (infoNext == null || TextUtils.isEmpty(infoNext.getCheckLogId())) {
                holder.quad_right.setVisibility(View.GONE);
            }
            
            // Applies during the first binding pass only. The rightmost num - 1 cells, counted
            // leftward from the last real one, get staggered curve animations: right segments at
            // delay i * 600 and left ones 300 later. Example with 8 cells: num = 6, and positions
            // 6, 5, 4, 3, 2 get right delays 0, 600, 1200, 1800, 2400. isAnim is cleared when
            // position count - num is bound.
            if (isAnim) {
                int num;
                if (getItemCount() > 6) {
                    num = 6;
                } else {
                    num = getItemCount();
                }
                
                for (int i = 0; i < num - 1; i++) {
                    if (position == getItemCount() - 2 - i) {
                        holder.quad_right.isNeedAnim = true;
                        holder.quad_right.delay =  i * 600;
                        holder.quad_left.isNeedAnim = true;
                        holder.quad_left.delay = i * 600 + 300;
                        
                        if (i == num - 2) {
                            isAnim = false;
                        }
                    }
                }
            }
            
            holder.dot_view.setOnClickListener(new DotClick(info, position));
        }
    }
    
    /**
     * 取消之前选中状态
     */
    private void cancelCheck() {
        // Clears the flag on every record in dataSource, skipping null entries.
        if (!CollectionUtils.isEmpty(dataSource)) {
            for (int i = 0; i < dataSource.size(); i++) {
                BaseDetectionRecordInfo record = dataSource.get(i);
                if (record != null) {
                    record.setChecked(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /**
     * Starts true so the first binding pass animates the curves. onBindViewHolder sets it false
     * once the last staggered cell is bound, and nothing sets it back.
     */
    boolean isAnim = true;
    
    /**
     * 最佳按钮点击事件
     * @return 选中记录在列表中的位置，-1表示不在列表中
     */
    public int onBestButtonClick() {
        // The result is the adapter index the press points at. That is the best record's cell, or
        // the previously selected cell on a toggle back. It is -1 when that record has no cell or
        // when no branch applies.
        int isNeedToTop = -1;
        if (!CollectionUtils.isEmpty(dataSource) && bestInfo != null && !TextUtils.isEmpty(bestInfo.getCheckLogId())) {
            // If the current selection is not the best record, the press moves the selection to
            // it.
            boolean isBest = false;
            if (currentInfo != null) {
                isBest = bestInfo.getCheckLogId().equalsIgnoreCase(currentInfo.getCheckLogId());
            }
            if (!isBest) {
                boolean isEarliest = false;
                if (earliestInfo != null) {
                    isEarliest = bestInfo.getCheckLogId().equalsIgnoreCase(earliestInfo.getCheckLogId());
                }
                
                // Searches linearly, by case-insensitive checkLogId, for a cell showing the best
                // record; the first match wins.
                BaseDetectionRecordInfo infoTemp = null;
                for (int i = 0; i < dataSource.size(); i++) {
                    BaseDetectionRecordInfo info = dataSource.get(i);
                    if (info != null && bestInfo.getCheckLogId().equalsIgnoreCase(info.getCheckLogId())) {
                        infoTemp = info;
                        isNeedToTop = i;
                        break;
                    }
                }

                // The best record has no cell. Every cell is unchecked, and the listener receives
                // the best record with index -1, which also becomes currentPosition.
                if (infoTemp == null) {
                    cancelCheck();

                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.onChecked(bestInfo, isNeedToTop, true, isEarliest);

                        if (isEarliest) {
                            lastEarliestInfo = currentInfo;
                            lastEarliestPosition = currentPosition;
                        }
                        lastBestInfo = currentInfo;
                        lastBestPosition = currentPosition;

                        currentInfo = bestInfo;
                        currentPosition = -1;
                    }
                } else {
                    // If the matching cell is unchecked, it is selected and its label animates. If
                    // it is already checked nothing changes, but its index is still returned.
                    if (!infoTemp.isChecked()) {
                        cancelCheck();

                        infoTemp.setChecked(true);

                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onChecked(infoTemp, isNeedToTop, true, isEarliest);

                            if (isEarliest) {
                                lastEarliestInfo = currentInfo;
                                lastEarliestPosition = currentPosition;
                            }
                            
                            lastBestInfo = currentInfo;
                            lastBestPosition = currentPosition;

                            currentInfo = infoTemp;
                            currentPosition = isNeedToTop;
                        }

                        isClick = true;
                    }
                }
            } else {
                // The selection already is the best record, so the press returns to the record
                // saved in lastBestInfo before the jump and returns lastBestPosition. Without a
                // saved record that has an id, nothing happens and -1 is returned.
                if (lastBestInfo != null && !TextUtils.isEmpty(lastBestInfo.getCheckLogId())) {
                    cancelCheck();
                    
                    lastBestInfo.setChecked(true);
                    
                    notifyDataSetChanged();

                    isNeedToTop = lastBestPosition;

                    if (listener != null) {
                        boolean isB = lastBestInfo.getCheckLogId().equalsIgnoreCase(bestInfo.getCheckLogId());
                        // earliestInfo is used without a null check. The constructor always sets
                        // it together with bestInfo, which the outer condition requires.
                        boolean isE = lastBestInfo.getCheckLogId().equalsIgnoreCase(earliestInfo.getCheckLogId());
                        listener.onChecked(lastBestInfo, isNeedToTop, isB, isE);

                        if (isB) {
                            lastBestInfo = currentInfo;
                            lastBestPosition = currentPosition;
                        }
                        if (isE) {
                            lastEarliestInfo = currentInfo;
                            lastEarliestPosition = currentPosition;
                        }

                        currentInfo = lastBestInfo;
                        currentPosition = lastBestPosition;
                    }

                    isClick = true;
                }
            }
        }
        return isNeedToTop;
    }
    
    /**
     * 首次按钮点击事件
     * @return 选中记录在列表中的位置，-1表示不在列表中
     */
    public int onEarliestButtonClick() {
        // Mirrors onBestButtonClick with the roles of earliestInfo and bestInfo swapped, and the
        // result has the same meaning.
        int isNeedToTop = -1;
        if (!CollectionUtils.isEmpty(dataSource) && earliestInfo != null && !TextUtils.isEmpty(earliestInfo.getCheckLogId())) {
            boolean isEarliest = false;
            if (currentInfo != null) {
                isEarliest = earliestInfo.getCheckLogId().equalsIgnoreCase(currentInfo.getCheckLogId());
            }
            if (!isEarliest) {
                boolean isBest = false;
                if (bestInfo != null) {
                    isBest = earliestInfo.getCheckLogId().equalsIgnoreCase(bestInfo.getCheckLogId());
                }
                
                BaseDetectionRecordInfo infoTemp = null;
                for (int i = 0; i < dataSource.size(); i++) {
                    BaseDetectionRecordInfo info = dataSource.get(i);
                    if (info != null && earliestInfo.getCheckLogId().equalsIgnoreCase(info.getCheckLogId())) {
                        infoTemp = info;
                        isNeedToTop = i;
                        break;
                    }
                }
                
                // The earliest record has no cell. The listener gets it with index -1, and it
                // becomes the selection with currentPosition -1.
                if (infoTemp == null) {
                    cancelCheck();

                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.onChecked(earliestInfo, isNeedToTop, isBest, true);

                        if (isBest) {
                            lastBestInfo = currentInfo;
                            lastBestPosition = currentPosition;
                        }
                        lastEarliestInfo = currentInfo;
                        lastEarliestPosition = currentPosition;

                        currentInfo = earliestInfo;
                        currentPosition = -1;
                    }
                } else {
                    // Selects the matching cell only if it is not already checked; either way its
                    // index is returned.
                    if (!infoTemp.isChecked()) {
                        cancelCheck();

                        infoTemp.setChecked(true);

                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onChecked(infoTemp, isNeedToTop, isBest, true);

                            if (isBest) {
                                lastBestInfo = currentInfo;
                                lastBestPosition = currentPosition;
                            }
                            lastEarliestInfo = currentInfo;
                            lastEarliestPosition = currentPosition;

                            currentInfo = infoTemp;
                            currentPosition = isNeedToTop;
                        }

                        isClick = true;
                    }
                }
            } else {
                // Already on the earliest record, so the press returns to lastEarliestInfo, the
                // record selected before the jump, at lastEarliestPosition.
                if (lastEarliestInfo != null && !TextUtils.isEmpty(lastEarliestInfo.getCheckLogId())) {
                    cancelCheck();
                    
                    lastEarliestInfo.setChecked(true);
                    
                    notifyDataSetChanged();

                    isNeedToTop = lastEarliestPosition;

                    if (listener != null) {
                        // bestInfo is non-null here because the constructor sets it together with
                        // earliestInfo.
                        boolean isB = lastEarliestInfo.getCheckLogId().equalsIgnoreCase(bestInfo.getCheckLogId());
                        boolean isE = lastEarliestInfo.getCheckLogId().equalsIgnoreCase(earliestInfo.getCheckLogId());
                        listener.onChecked(lastEarliestInfo, isNeedToTop, isB, isE);

                        if (isB) {
                            lastBestInfo = currentInfo;
                            lastBestPosition = currentPosition;
                        }
                        if (isE) {
                            lastEarliestInfo = currentInfo;
                            lastEarliestPosition = currentPosition;
                        }

                        currentInfo = lastEarliestInfo;
                        currentPosition = lastEarliestPosition;
                    }

                    isClick = true;
                }
            }
        }
        return isNeedToTop;
    }
}
