/*
 * Draws each pitch segment as a horizontal band that scrolls with playback time. Each band sits at
 * its note's height and has two rounded caps, drawn with ignoreVoiceRangePaint, for the ignored
 * lead-in and tail points. Bands are clipped at origin_X, and drawing stops once a band starts
 * past rightBorder. The segment under the playhead passes its already-reached voice points to
 * setPitchInfoPointList. The segment at mCompleteCount gets a note label and is reported to
 * pitchUtilsDone once playback passes its end.
 */
package com.wu.main.widget.view.voice_range;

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

    public PlayVoiceRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(ViewType viewType, ArrayList<TSPitchInfo> voiceRangeList, int maxValue, int minValue, float voiceRangeNoteHeight) {
        // Playback mode hides the current-position circle; the flag is set before the base
        // initialisation runs.
        showCurrentCircle = false;
        super.initView(viewType, voiceRangeList, maxValue, minValue, voiceRangeNoteHeight);
    }

    @Override
    protected void drawVoiceRange(Canvas canvas) {

        // X position of time zero: the playhead minus elapsed time scaled by secondLength; e.g.
        // currentTimeX 300, currentTime 2 and secondLength 100 give 100, so a pitch at timestamp
        // 1.5 starts at 250.
        float startX = currentTimeX - currentTime * secondLength;
        RectF rectF = new RectF();
        for (int i = 0, size = pitchInfoList.size(); i < size; i++) {
            TSPitchInfo pitch = pitchInfoList.get(i);
            float preIgTime;
            float lastIgTime;

            // Ignored point counts become seconds at 1024 samples per point and 44100 Hz; e.g. 2
            // points give about 0.046 s.
            preIgTime = (TSPitchInfo.__inlineIgnorePrePointCount(pitch.duration) * 1024.0f) / 44100.0f;
            lastIgTime = (TSPitchInfo.__inlineIgnoreLastPointCount(pitch.duration) * 1024.0f) / 44100.0f;

            float start_X = startX + pitch.timestamp * secondLength;
            float end_X = startX + (pitch.timestamp + pitch.duration) * secondLength;
            float end_X_with_ig = end_X + lastIgTime * secondLength;
            // The whole band, tail cap included, lies left of origin_X, so nothing of it is
            // visible.
            if (end_X_with_ig < origin_X) {
                continue;
            }
            // The note is raised above voiceRangeBottomY by rate per step above minValue, and the
            // band is voiceRangeHeight tall, centred there.
            float index_Y = voiceRangeBottomY - (pitch.getNote() - minValue) * rate;
            float topY = index_Y - voiceRangeHeight / 2.0f;
            float bottomY = index_Y + voiceRangeHeight / 2.0f;

            Paint.FontMetrics fontMetrics;
            // Only the segment at index mCompleteCount gets a name label.
            if (i == mCompleteCount) {
                //在相应的格子中央绘制标准音符名称
                String midiKey = TSPitchInfo.key4Note(pitch.getNote());
                fontMetrics = voiceRangeNamePaint.getFontMetrics();
                float contentHeight = fontMetrics.bottom - fontMetrics.top;
                // bottomY minus half the height is the band centre; adding half of (top-to-bottom
                // height minus descent) places the baseline so the text sits centred on it.
                canvas.drawText(midiKey, midiKeyX, (bottomY - voiceRangeHeight / 2.0f) + (contentHeight - fontMetrics.bottom) / 2, voiceRangeNamePaint);
            }

            float start_X_with_ig = start_X - preIgTime * secondLength;

            int roundedCorner = voiceRangeRadius;

            // Returning rather than continuing skips every later segment once one starts past
            // rightBorder.
            if (start_X_with_ig > rightBorder) {
                return;
            }

            // A lead cap crossing origin_X is not drawn by the next block, and the zeroed radius
            // also applies to this segment's tail cap.
            if (start_X_with_ig < origin_X && start_X > origin_X) {
                rectF.left = start_X_with_ig;
                roundedCorner = 0;
            }

            if (start_X_with_ig >= origin_X) {
                rectF.left = start_X_with_ig;
                rectF.top = topY;
                rectF.right = start_X;
                rectF.bottom = bottomY;
                // Radii go top-left, top-right, bottom-right, bottom-left in x/y pairs, so only
                // the left corners are rounded.
                float[] rids = {roundedCorner, roundedCorner, 0, 0, 0, 0, roundedCorner, roundedCorner};
                Path igVoiceRangePath = new Path();
                igVoiceRangePath.addRoundRect(rectF, rids, Path.Direction.CCW);
                canvas.drawPath(igVoiceRangePath, ignoreVoiceRangePaint);
            }

            // The body is clipped so it never draws left of origin_X.
            if (start_X < origin_X && end_X > origin_X) {
                start_X = origin_X;
            }

            if (end_X > origin_X) {
                //绘制音高区域
                Path voiceRangePath = new Path();
                voiceRangePath.moveTo(start_X, topY);
                voiceRangePath.lineTo(end_X, topY);
                voiceRangePath.lineTo(end_X, bottomY);
                voiceRangePath.lineTo(start_X, bottomY);
                canvas.drawPath(voiceRangePath, voiceRangePaint);
            }


            // A tail cap that is partly scrolled off starts at origin_X instead.
            if (end_X < origin_X) {
                end_X = origin_X;
            }
            rectF.left = end_X;
            rectF.top = topY;
            rectF.right = end_X_with_ig;
            rectF.bottom = bottomY;
            //绘制结束点右侧被忽略的轨迹
            Path lastIgVoiceRangePath = new Path();
            // Only the right corners are rounded, mirroring the lead cap.
            float[] rids = {0, 0, roundedCorner, roundedCorner, roundedCorner, roundedCorner, 0, 0};
            lastIgVoiceRangePath.addRoundRect(rectF, rids, Path.Direction.CCW);
            canvas.drawPath(lastIgVoiceRangePath, ignoreVoiceRangePaint);


            // For the band under the playhead, only voice points with time at or before
            // currentTime are kept, so the drawn trace grows with playback.
            if (start_X <= currentTimeX && end_X >= currentTimeX) {
                ArrayList<TSPitchVoicePointInfo> tmpList = new ArrayList<>();
                for (TSPitchVoicePointInfo p : pitch.voicePointInfos) {
                    if (p.time <= currentTime ) tmpList.add(p);
                }

                setPitchInfoPointList(tmpList);
            }


            // pitchUtilsDone is called on each draw while playback is past this labelled segment's
            // end.
            if (i == mCompleteCount) {
                if (currentTime >= pitch.timestamp + pitch.duration) {
                    pitchUtilsDone(pitch);
                }
            }
        }
    }
}
