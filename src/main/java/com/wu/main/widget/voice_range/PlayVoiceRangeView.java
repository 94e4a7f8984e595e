/*
 * Draws each pitch note as a rounded bar that scrolls left as playback time advances. Each note's
 * x comes from its timestamp and duration, and its y from its note value. The note at index
 * mCompleteCount gets its name drawn in the left margin. The voice points heard so far under the
 * time cursor are passed on, and pitchUtilsDone is called once playback passes the end of that
 * note.
 */
package com.wu.main.widget.voice_range;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.welrelia.main.TSPitchInfo;
import com.welrelia.main.TSPitchVoicePointInfo;

import java.util.ArrayList;

public class PlayVoiceRangeView extends VoiceRangeView {

    public PlayVoiceRangeView(Context context) {
        super(context);
    }

    public PlayVoiceRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayVoiceRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(ViewType viewType, ArrayList<TSPitchInfo> voiceRangeList,
                         int maxValue, int minValue, float voiceRangeNoteHeight) {
        // Set before delegating, so the flag is already false when the parent's initView runs.
        showCurrentCircle = false;
        super.initView(viewType, voiceRangeList, maxValue, minValue, voiceRangeNoteHeight);
    }

    @Override
    protected void drawVoiceRange(Canvas canvas) {
        RectF rect;
        // This is the x of time zero. With currentTimeX 300, currentTime 2 and secondLength 100,
        // startX is 100, so a note at timestamp 3 starts at x 400.
        float startX = currentTimeX - (currentTime * secondLength);
        int rang_count = pitchInfoList.size();
        for (int i = 0; i < rang_count; i++) {
            TSPitchInfo model = pitchInfoList.get(i);
            float start_X = startX + model.timestamp * secondLength;
            float end_X = startX
                    + (model.timestamp + model.duration) * secondLength;
            // Notes wholly left of origin_X are skipped, not a reason to stop, because later notes
            // may still be visible.
            if (end_X < origin_X) {
                continue;
            }
            // Higher notes sit higher. The bar is voiceRangeHeight tall and centred on index_Y.
            float index_Y = voiceRangeBottomY - (model.getNote() - minValue)
                    * rate;
            float topY = index_Y - voiceRangeHeight / 2;
            float bottomY = index_Y + voiceRangeHeight / 2;
            Path voiceRangePath = new Path();
            // The label is drawn before the right-edge check, so it still shows when that note has
            // not yet scrolled into view.
            if (i == mCompleteCount) {
                String noteName = TSPitchInfo.key4Note(model.getNote()); // 显示音符
                float nameWidth = voiceRangeNamePaint.measureText(noteName);
                Paint.FontMetrics fontMetrics = voiceRangeNamePaint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                float y = (fontHeight - fontMetrics.bottom) / 2;
                float fromX = origin_X / 2 - nameWidth / 2;
                // This works out to index_Y plus the baseline offset, so the text is vertically
                // centred on the bar's middle.
                float fromY = bottomY - voiceRangeHeight / 2 + y;
                canvas.drawText(noteName, fromX, fromY, voiceRangeNamePaint);
            }
            // The break relies on the notes being in ascending time order.
            if (start_X > viewWidth) {
                break;
            }
            // A note cut off at origin_X gets a square left edge. Otherwise the path starts with
            // the top-left quarter arc, and arcTo joins each arc to the next with a straight edge.
            if (start_X < origin_X) {
                start_X = origin_X;
                voiceRangePath.moveTo(start_X, topY);
            } else {
                rect = new RectF(start_X, topY, start_X
                        + voiceRangeRadius, topY + voiceRangeRadius);
                voiceRangePath.arcTo(rect, 180, 90);
            }
            rect = new RectF(end_X - voiceRangeRadius, topY, end_X, topY
                    + voiceRangeRadius);
            voiceRangePath.arcTo(rect, 270, 90);
            // The same rect is shifted to the bottom-right corner, and then to the bottom-left
            // corner, instead of allocating new ones.
            rect.top = bottomY - voiceRangeRadius;
            rect.bottom = bottomY;
            voiceRangePath.arcTo(rect, 0, 90);
            if (start_X == origin_X) {
                voiceRangePath.lineTo(start_X, bottomY);
            } else {
                rect.left = start_X;
                rect.right = start_X + voiceRangeRadius;
                voiceRangePath.arcTo(rect, 90, 90);
            }
            canvas.drawPath(voiceRangePath, voiceRangePaint);

            // For the note under the cursor, a fresh list of its points at or before currentTime
            // is handed over on every draw.
            if (start_X <= currentTimeX && end_X >= currentTimeX) {
                ArrayList<TSPitchVoicePointInfo> ptInfoList = new ArrayList<TSPitchVoicePointInfo>();
                for (TSPitchVoicePointInfo ptInfo : model.voicePointInfos) {
                    if (ptInfo.time <= currentTime) {
                        ptInfoList.add(ptInfo);
                    }
                }
                setPitchInfoPointList(ptInfoList);
            }

            // Only the note at mCompleteCount can report completion, once currentTime reaches its
            // timestamp plus duration.
            if (i == mCompleteCount) {
                if (currentTime >= model.timestamp + model.duration) {
                    pitchUtilsDone(model);
                }
            }
        }

    }

}
