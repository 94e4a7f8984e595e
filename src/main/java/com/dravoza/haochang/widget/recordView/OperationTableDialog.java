/*
 * Builds and shows a bottom-anchored, full-width dialog listing text options under an optional
 * bold prompt, and reports which option was tapped. A Builder collects the context, prompt,
 * options and listener, and show() creates the views again on each call. Each option view carries
 * its index and the listener as view tags. One shared click handler reads them back, so no per-row
 * listener objects are needed. The last row is the cancel entry that setStringList appends; it is
 * tagged -1 and only closes the dialog.
 */
package com.dravoza.haochang.widget.recordView;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dravoza.R;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.widget.textview.BaseTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部操作选项对话框
 */
public class OperationTableDialog {
	// 对话框
	private AlertDialog dialog;
	
	/**
	 * Tapping a row closes the dialog when a listener is set, and row -1 closes it without calling
	 * onClick. With no listener set, a tap neither reports nor closes.
	 */
	private OnBaseClickListener click = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			int position = (Integer) v.getTag(R.id.text1);
			IOnOperationTableListener listener = (IOnOperationTableListener) v
					.getTag(R.id.text2);
			if (listener != null) {
				if (position != -1) {
					listener.onClick(position);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};
	
	// 建造者
	private Builder builder;

	public OperationTableDialog(Builder builder) {
		this.builder = builder;
	}

	public void show() {
		if (builder == null || builder.context == null
				|| builder.stringList == null)
			return;
		// A new AlertDialog is created on each call and kept in dialog, so the click handler can
		// dismiss the one currently shown.
		dialog = new AlertDialog.Builder(builder.context)
				.create();// 创建对话框
		dialog.show();// 显示对话框
		LinearLayout view = new LinearLayout(builder.context);
		view.setOrientation(LinearLayout.VERTICAL);
		if (!TextUtils.isEmpty(builder.promptString)) {
			TextView promptView = new TextView(builder.context);
			promptView.setText(builder.promptString);
			promptView.setGravity(Gravity.CENTER);
			promptView.setTextColor(builder.context.getResources().getColor(
					R.color.white_normal));
			promptView.getPaint().setFakeBoldText(true);
			promptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.context
					.getResources().getDimensionPixelSize(R.dimen.font_min));
			view.addView(promptView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// getLayoutParams returns LinearLayout.LayoutParams only after addView has attached
			// the child to a LinearLayout, and the cast depends on that order.
			LinearLayout.LayoutParams params = (LayoutParams) promptView
					.getLayoutParams();
			params.bottomMargin = builder.context.getResources()
					.getDimensionPixelSize(R.dimen.margin_min);
			promptView.setLayoutParams(params);
		}
		LinearLayout linearLayout = new LinearLayout(builder.context);
		view.addView(linearLayout);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The list is added to view first for the same reason, so its params here are present and
		// of the LinearLayout type.
		LinearLayout.LayoutParams params = (LayoutParams) linearLayout
				.getLayoutParams();
		params.leftMargin = builder.context.getResources()
				.getDimensionPixelSize(R.dimen.margin_min);
		params.rightMargin = builder.context.getResources()
				.getDimensionPixelSize(R.dimen.margin_min);
		linearLayout.setLayoutParams(params);
		linearLayout.setBackgroundResource(R.drawable.shape_operation);
		for (int i = 0; i < builder.stringList.size(); i++) {
			BaseTextView textView = new BaseTextView(builder.context);
			textView.setText(builder.stringList.get(i));
			textView.setTextColor(builder.context.getResources().getColor(
					R.color.b1));
			textView.getPaint().setFakeBoldText(true);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.context
					.getResources().getDimensionPixelSize(R.dimen.font_normal));
			textView.setGravity(Gravity.CENTER);
			linearLayout.addView(textView);
			// The last entry is the appended cancel item. It gets index -1 and no divider below
			// it, so dividers only separate rows.
			if (i == builder.stringList.size() - 1) {
				textView.setTag(R.id.text1, -1);
			} else {
				textView.setTag(R.id.text1, i);
				View line = new View(builder.context);
				line.setBackgroundColor(builder.context.getResources().getColor(
						R.color.black_min));
				linearLayout.addView(line,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, DipPxConversion.dipToPx(builder.context, 1));
			}
			// Every row carries the same listener, which the shared click handler reads back.
			textView.setTag(R.id.text2, builder.listener);
			textView.setOnClickListener(click);
			params = (LayoutParams) textView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = DipPxConversion.dipToPx(builder.context, 50);
			textView.setLayoutParams(params);
		}
		// The built layout replaces the dialog's default content, and the window is then stretched
		// to full width and anchored at the bottom.
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public static class Builder {
		private Context context;
		// 监听器
		private IOnOperationTableListener listener;
		// 选项列表
		private final List<String> stringList = new ArrayList<String>();
		private String promptString;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPromptString(String promptString) {
			this.promptString = promptString;
			return this;
		}

		/**
		 * Replaces any earlier options and always appends the cancel entry. A null or empty list
		 * still yields one row, and calling it twice does not add two cancel rows.
		 */
		public Builder setStringList(List<String> stringList) {
			this.stringList.clear();
			if (stringList != null) {
				this.stringList.addAll(stringList);
			}
			this.stringList.add("取消");
			return this;
		}

		public Builder setListener(IOnOperationTableListener listener) {
			this.listener = listener;
			return this;
		}

		public OperationTableDialog build() {
			return new OperationTableDialog(this);
		}
	}

	/**
	 * 对话框选项监听
	 */
	public interface IOnOperationTableListener {
		public void onClick(int position);
	}
}
