/*
 * Draws a fixed column of 25 hour rows, labelled 0 to 24, and turns a short tap on a row into an
 * hour from 0 to 23. Each row handles its own touches: it records where the finger went down, and
 * on release it checks that the finger stayed still. It then picks an hour by which half of the
 * row was touched and passes that hour to the listener, if one is set.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wu.main.R;
import com.wu.main.controller.fragments.train.CalendarDateFragment;
import com.dravoza.haochang.widget.textview.NumberTextView;

public class CalendarDateAdapter extends RecyclerView.Adapter<CalendarDateAdapter.ViewHolder>
{
    private LayoutInflater layoutInflater;

    private Context context;
    
    private CalendarDateFragment.IOnClassHourClickListener listener;

    public CalendarDateAdapter(Context context)
    {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_calendar_date, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // The label is the row position, so rows read 0 through 24.
        holder.timeTv.setText(context.getString(R.string.calendar_hour, position));
        // The start point is kept per row listener, so each DOWN must come before its UP on the
        // same row.
        holder.itemView.setOnTouchListener(new View.OnTouchListener()
        {
            private float x, y;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float x1 = event.getX();
                        float y1 = event.getY();
                        // treat as a tap only if the finger moved less than 10px
                        if (Math.pow((x - x1), 2) + Math.pow((y - y1), 2) < 100)
                        {
                            int hour = 23;
                            // upper half of a row selects the previous hour
                            if (y1 < (holder.itemView.getHeight() / 2))
                            {
                                // For example, a tap in the upper half of row 5 gives hour 4, and
                                // in the upper half of row 0 gives hour 0.
                                hour = position <= 0 ? 0 : position - 1;
                            }
                            else
                            {
                                // The lower half gives the row's own hour, capped at 23, so a tap
                                // low on row 24 gives 23.
                                hour = position <= 23 ? position : 23;
                            }
                            if(listener != null)
                            {
                                listener.onClick(hour);
                            }
                        }
                        break;
                }
                // Returning true for every event, ACTION_DOWN included, is what makes the row
                // receive the later ACTION_UP.
                return true;
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // Always 25 rows, one more than the 24 selectable hours, so that the last row can be
        // labelled 24.
        return 25;
    }
    
    /**
     * The listener is read at tap time, so it can be set after the rows are bound.
     */
    public void setListener(CalendarDateFragment.IOnClassHourClickListener listener)
    {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private NumberTextView timeTv;

        public ViewHolder(View itemView)
        {
            super(itemView);
            timeTv = (NumberTextView) itemView.findViewById(R.id.timeTv);
        }
    }
}
