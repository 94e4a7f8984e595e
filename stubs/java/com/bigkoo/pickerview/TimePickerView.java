// Pickerview replacement: a dialog of date and time wheels; returnData() reports the chosen time.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.wu.main.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    /** Calendar fields of the wheels year, month, day, hour, min and second. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
    private static final int START_YEAR = 1900, END_YEAR = 2100;

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        /**
         * All six columns show by default here, whereas the library defaults to year, month and
         * day only.
         */
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = new String[6];
        private boolean outSideCancelable = true;
        private boolean cyclic;
        private int bgColor;
        private boolean hasBgColor;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The layout must hold a WheelView for each shown column, with the ids year ... second. */
        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /**
         * The size is ignored here, while the library applies it to the text of every wheel.
         */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setBgColor(int color) {
            this.bgColor = color;
            this.hasBgColor = true;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /**
         * Ignored here; in the library it decides whether unit labels show only beside the
         * selected row or on every row.
         */
        public Builder isCenterLabel(boolean center) {
            return this;
        }

        /** The picker always shows as a dialog. */
        public Builder isDialog(boolean dialog) {
            return this;
        }

        /**
         * The offsets are ignored here, while the library shifts each wheel's text sideways by
         * them.
         */
        public Builder setTextXOffset(int year, int month, int day, int hours, int mins, int seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder b;
    private final View view;
    private final WheelView[] wheels = new WheelView[6];
    private final Dialog dialog;
    private final Calendar date = Calendar.getInstance();
    private OnDismissListener onDismissListener;

    private TimePickerView(Builder builder) {
        b = builder;
        // Without setLayoutRes the layout id stays 0 and inflation fails, whereas the library
        // falls back to its own built-in layout.
        view = LayoutInflater.from(b.context).inflate(b.layoutRes, null);
        if (b.hasBgColor) view.setBackgroundColor(b.bgColor);
        for (int i = 0; i < 6; i++) {
            wheels[i] = (WheelView) view.findViewById(IDS[i]);
            if (wheels[i] == null) continue;
            wheels[i].setVisibility(b.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setLabel(b.labels[i]);
            wheels[i].setCyclic(b.cyclic);
        }
        set(0, new NumericWheelAdapter(START_YEAR, END_YEAR));
        set(1, new NumericWheelAdapter(1, 12));
        set(3, new NumericWheelAdapter(0, 23));
        set(4, new NumericWheelAdapter(0, 59));
        set(5, new NumericWheelAdapter(0, 59));
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        if (wheels[0] != null) wheels[0].setOnValueChangedListener(monthChange);
        if (wheels[1] != null) wheels[1].setOnValueChangedListener(monthChange);
        setDate(date);
        if (b.customListener != null) b.customListener.customLayout(view);
        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // the library's dialog style has no title
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissListener != null) onDismissListener.onDismiss(TimePickerView.this);
            }
        });
    }

    private void set(int i, NumericWheelAdapter adapter) {
        if (wheels[i] != null) wheels[i].setAdapter(adapter);
    }

    /** The day wheel holds the days of the chosen month. */
    private void fitDays() {
        set(2, new NumericWheelAdapter(1, chosen().getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** The set date with each wheel's value in its field; the day is kept within the month. */
    private Calendar chosen() {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int day = date.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null || wheels[i].getAdapter() == null) continue;
            int v = wheels[i].getAdapter().getItem(wheels[i].getCurrentItem());
            if (i == 2) day = v;
            else c.set(FIELDS[i], i == 1 ? v - 1 : v);
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    public void setDate(Calendar calendar) {
        date.setTime(calendar.getTime());
        if (wheels[0] != null) wheels[0].setCurrentItem(date.get(Calendar.YEAR) - START_YEAR);
        if (wheels[1] != null) wheels[1].setCurrentItem(date.get(Calendar.MONTH));
        fitDays();
        for (int i = 2; i < 6; i++) {
            if (wheels[i] != null) wheels[i].setCurrentItem(date.get(FIELDS[i]) - (i == 2 ? 1 : 0));
        }
    }

    public void show() {
        dialog.show();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /** Reports the chosen time to the OnTimeSelectListener. */
    public void returnData() {
        if (b.listener != null) b.listener.onTimeSelect(chosen().getTime(), view);
    }
}
