/*
 * Shows a dialog with four number wheels for a start time and an end time (hour 0–23, minute 0–59)
 * and reports the chosen pair when the dialog closes. A caller fills a Build with a context, an
 * optional listener and optional start and end calendars, then calls build() and show(). show()
 * creates the dialog and its wheels and preselects them from the calendars. The dismiss listener
 * later reads the same wheel fields, writes hour and minute back into those calendars and passes
 * them to the listener as Dates.
 */
package com.wu.main.widget.TimePicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.wu.main.R;

import java.util.Calendar;
import java.util.Date;

public class HourPickerView {
	private Build build;
	private View view;
	private WheelView startHour;
	private WheelView startMinute;
	private WheelView endHour;
	private WheelView endMinute;

	public HourPickerView(Build build) {
		this.build = build;
	}

	public void show() {
		Dialog dialog = new AlertDialog.Builder(build.mContext).create();
		// The dialog is shown before its window content is set because AlertDialog installs its
		// own layout into the window on first show, which would replace a view set earlier.
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		view = LayoutInflater.from(build.mContext).inflate(R.layout.layout_hour_picker_dialog, null);
		Window dialogWindow = dialog.getWindow();

		android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		// Both the content view and the window attributes use full width and wrapped height, so
		// the picker spans the screen horizontally and is centred vertically.
		dialogWindow.setContentView(view, layoutParams);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.pickerview_dialogAnim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		// The dialog is cancelable and cancels on an outside touch, so every way of closing it
		// ends here and reports the selection; there is no separate cancel path.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// With no listener the wheel positions are dropped and the calendars are left
				// unchanged.
				if (build.mListener != null) {
					// setDate is optional, so the dates may not exist yet
					if (build.startDate == null) {
						build.startDate = Calendar.getInstance();
					}
					if (build.endDate == null) {
						build.endDate = Calendar.getInstance();
					}

					// Both adapters start at 0, so a wheel's item index is also its value; for
					// example item 8 on startHour and item 30 on startMinute give 08:30.
					int currentStartHour = startHour.getCurrentItem();
					int currentStartMinute = startMinute.getCurrentItem();

					build.startDate.set(Calendar.HOUR_OF_DAY,currentStartHour);
					build.startDate.set(Calendar.MINUTE,currentStartMinute);

					int currentEndHour = endHour.getCurrentItem();
					int currentEndMinute = endMinute.getCurrentItem();

					build.endDate.set(Calendar.HOUR_OF_DAY,currentEndHour);
					build.endDate.set(Calendar.MINUTE,currentEndMinute);

					// The calendars from setDate are changed in place, keeping their own date
					// part; calendars created above take today's date.
					build.mListener.onTimeSelect(build.startDate.getTime(),build.endDate.getTime());
				}
			}
		});

		// The wheels are created after the listener is registered but before the user can close
		// the dialog, so the listener always finds them set.
		startHour = (WheelView) view.findViewById(R.id.startHour);
		startHour.setAdapter(new NumericWheelAdapter(0, 23));
		startHour.setGravity(Gravity.RIGHT);
		startHour.setLabel(":");// 添加文字&&isCenterLabel(false)
		startHour.isCenterLabel(false);

		startMinute = (WheelView) view.findViewById(R.id.startMinute);
		startMinute.setAdapter(new NumericWheelAdapter(0, 59));
		startMinute.setGravity(Gravity.LEFT);

		endHour = (WheelView) view.findViewById(R.id.endHour);
		endHour.setAdapter(new NumericWheelAdapter(0, 23));
		endHour.setGravity(Gravity.RIGHT);
		endHour.setLabel(":");// 添加文字&&isCenterLabel(false)
		endHour.isCenterLabel(false);

		endMinute = (WheelView) view.findViewById(R.id.endMinute);
		endMinute.setAdapter(new NumericWheelAdapter(0, 59));
		endMinute.setGravity(Gravity.LEFT);

		// Preselection uses the calendar's hour and minute directly as item indexes, relying on
		// the adapters starting at 0.
		if (build.startDate != null) {
			startHour.setCurrentItem(build.startDate.get(Calendar.HOUR_OF_DAY));
			startMinute.setCurrentItem(build.startDate.get(Calendar.MINUTE));
		}

		if (build.endDate != null) {
			endHour.setCurrentItem(build.endDate.get(Calendar.HOUR_OF_DAY));
			endMinute.setCurrentItem(build.endDate.get(Calendar.MINUTE));
		}
	}

	/**
	 * Holds the picker's inputs; HourPickerView reads these public fields directly and writes its
	 * results back into them.
	 */
	public static class Build{
		public Context mContext;
		public IOnHourPickerListener mListener;
		public Calendar startDate;
		public Calendar endDate;
		public Build(Context context, IOnHourPickerListener listener){
			mContext = context;
			mListener = listener;
		}
		/**
		 * Optional; either argument may be null, and a null calendar leaves its wheels at their
		 * default position.
		 */
		public Build setDate(Calendar startDate,Calendar endDate){
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}
		public HourPickerView build(){
			return new HourPickerView(this);
		}
	}

	public interface IOnHourPickerListener {
		void onTimeSelect(Date startDate, Date endDate);
	}
}
