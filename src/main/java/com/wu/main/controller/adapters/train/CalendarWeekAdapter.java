/*
 * Lists 25 hour rows beside a 7-day week grid and turns a tap on a row into a (day column, hour)
 * pair for the listener. Each bind installs a fresh touch listener that remembers where the press
 * started. On release it accepts only short movements, works out the column from the x position
 * and the hour from which half of the row was touched.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.controller.fragments.train.CalendarWeekFragment;

public class CalendarWeekAdapter extends RecyclerView.Adapter<CalendarWeekAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private CalendarWeekFragment.IOnClassHourClickListener listener;

    public CalendarWeekAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public CalendarWeekAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CalendarWeekAdapter.ViewHolder(layoutInflater.inflate(R.layout.item_calendar_week, parent, false));
    }

    @Override
    public void onBindViewHolder(final CalendarWeekAdapter.ViewHolder holder, final int position) {
        // Rows are labelled by position, so the labels run from 0 to 24.
        holder.timeTv.setText(context.getString(R.string.calendar_hour, position));

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            private float x;
            private float y;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = motionEvent.getX();
                        y = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float tx = motionEvent.getX();
                        float ty = motionEvent.getY();
                        // The tap counts only if the finger moved less than 10 px, since the
                        // squared distance must stay below 100; longer movements are treated as
                        // scrolls and ignored.
                        double distanceSquared = Math.pow(y - ty, 2) + Math.pow(x - tx, 2);
                        if (distanceSquared < 100) {
                            // The x position past the hour label is divided by one-seventh of the
                            // remaining screen width. For example, a tap 320 px past the label
                            // with 142 px columns gives column 2.
                            int day = (((int) (tx - holder.timeTv.getWidth())) / ((DeviceConfig.displayWidthPixels() - holder.timeTv.getWidth()) / 7));
                            int hour;
                            // The upper half of a row maps to the previous hour and the lower half
                            // to the row's own hour, clamped to 0 and 23. So the 0 and 24 rows
                            // still give valid hours.
                            if (ty < holder.itemView.getHeight() / 2) {
                                hour = position <= 0 ? 0 : position - 1;
                            } else {
                                hour = position > 23 ? 23 : position;
                            }

                            if (listener != null) {
                                listener.onClick(day, hour);
                            }
                        }
                        break;
                }
                // Every event is consumed; returning true on ACTION_DOWN is what lets this
                // listener receive the matching ACTION_UP.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return 25;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private BaseTextView timeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            timeTv = (BaseTextView) itemView.findViewById(R.id.timeTv);
        }
    }

    public void setListener(CalendarWeekFragment.IOnClassHourClickListener listener) {
        this.listener = listener;
    }
}
