/*
 * A text view that clips long text to shrinkMaxLines lines ending in an ellipsis and an "open"
 * icon, or shows the full text followed by a "close" icon; each click toggles between the two.
 * onTextChanged records the original text and marks it stale. The next onDraw, when the width is
 * known for StaticLayout measuring, rebuilds the shown text in resetText. resetText sets its own
 * display text with isOriginalText cleared, so the decorated text never replaces the stored
 * original.
 */
package com.wu.main.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.widget.CentreImageSpan;

/** 
 * 可展开的TextView，点击切换展开/收缩状态
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ExpandableTextView extends BaseTextView implements View.OnClickListener {
	/** The Constant TAG. */
	private static final String TAG = "ExpandableTextView";
	
	/** 收缩文本行数. */
	private static final int MAX_LINES_ON_SHRINK = 2;
	/** 文本结束省略字符. */
	private final String ELLIPSETEXT = "... ";
	/**
	 * A placeholder whose characters are covered by an image span; its length sets the span range.
	 */
	private final String ARROW = "[arrow]";

	/** 收缩最大行数. */
	private int shrinkMaxLines = MAX_LINES_ON_SHRINK;

	/** 识别当前文本框状态. */
	private ExpandState state = ExpandState.SHRINK;

	/** 显示状态监听. */
	private IOnExpandChanged listener;

	/** 默认原始文本. */
	private CharSequence originalText = "";
	/** 原始文本已更新，需要重新排版. */
	private boolean isStale;
	
	/**
	 * False only while resetText sets its decorated text.
	 */
	private boolean isOriginalText = true;

	/**
	 * The spacing values are mirrored here so StaticLayout measurements match the rendered lines.
	 */
	private float spacingmult = 1; // 行间距倍数

	private float spacingadd = 0f; // 行间距的额外值

	/**
	 * 实例化此类.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	/**
	 * The Constructor.
	 *
	 * @param context the context
	 */
	public ExpandableTextView(Context context) {
		this(context, null);
	}

	/**
	 * The Constructor.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public ExpandableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		spacingmult = mult;
		spacingadd = add;
		super.setLineSpacing(add, mult);
	}

	/**
	 * 设置展开状态
	 * @param state
	 */
	public void setState(ExpandState state) {
		// Only stores the state; nothing is re-laid out until the next resetText, from a click or
		// a stale draw.
		if (this.state != state) {
			this.state = state;
		}
	}

	/*
	* 设置展开状态变化监听
	*/
	public void setOnExpandChangedListener(IOnExpandChanged listener) {
		this.listener = listener;
	}
	
	/**
	 * Forcing EDITABLE makes the stored text editable, which resetText relies on when it casts
	 * subSequence results to Editable.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// 原始文本必须为可编辑模式
		super.setText(text, TextView.BufferType.EDITABLE);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		if (isOriginalText) {
			originalText = text;
			isStale = true;
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layout work waits for drawing because getStaticLayout needs the view's width.
		if (isStale) {
			resetText();
		}

		super.onDraw(canvas);
	}

	public void onClick(final View v) {
		// The listener hears the new state before the text is rebuilt.
		state = state == ExpandState.EXPAND ? ExpandState.SHRINK : ExpandState.EXPAND;
		if (listener != null)
			listener.onChanged(state);
		resetText();
	}

	private void resetText() {
		int lineCount, lineEndIndex;

		Layout layout = getStaticLayout(originalText);
		lineCount = layout.getLineCount();
		if (lineCount <= shrinkMaxLines) {
			// 不超过最大行数，直接设定为原始字符串即可
			setLines(getLineCount());
		} else {
			SpannableString span = new SpannableString("");
			switch (state) {
			case SHRINK:
				 
				setLines(shrinkMaxLines);
				ImageSpan openImgSpan = new CentreImageSpan(getContext(), R.mipmap.circle_dynamic_open);
				Spannable openSpan = new SpannableString(String.format("%s%s", ELLIPSETEXT, ARROW));
				openSpan.setSpan(openImgSpan, openSpan.length() - ARROW.length(), openSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Character offset where the last allowed line ends, e.g. the end of line index 1
				// when shrinkMaxLines is 2.
				lineEndIndex = layout.getLineEnd(shrinkMaxLines - 1);
				Editable str = ((Editable) originalText.subSequence(0, lineEndIndex));
				// 逐字截短，直到加上省略号和箭头后不超过收缩行数
				Layout trialLayout = getStaticLayout(((Editable) str.subSequence(0, str.length())).append(openSpan));
				// Each pass drops one character and re-measures with the suffix appended, until it
				// fits within the limit or nothing is left.
				while (trialLayout.getLineCount() > shrinkMaxLines && str.length() >= 1) {
					str = (Editable) str.subSequence(0, str.length() - 1);
					trialLayout = getStaticLayout(((Editable) str.subSequence(0, str.length())).append(openSpan));
				}
				// The suffix is appended as plain text and the image span is then laid over its
				// last ARROW characters; openSpan itself served only for measuring.
				str.append(String.format("%s%s", ELLIPSETEXT, ARROW));
				span = new SpannableString(str);
				span.setSpan(openImgSpan, span.length() - ARROW.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case EXPAND:
				ImageSpan closeImgSpan = new CentreImageSpan(getContext(), R.mipmap.circle_dynamic_close);
				// Works on a copy, so appending the arrow leaves originalText unchanged.
				Editable fullText = (Editable) originalText.subSequence(0, originalText.length());
				span = new SpannableString(fullText.append(ARROW));
				span.setSpan(closeImgSpan, span.length() - ARROW.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Enough lines to fit the full text plus the arrow.
				setLines(getStaticLayout(span).getLineCount());
				break;
			}

			isStale = false;

			// The finally block restores the flag even if setText throws, so later user text is
			// still captured.
			try {
				isOriginalText = false;
				setText(span);
				invalidate();
			} finally {
				isOriginalText = true;
			}
		}
	}

	private Layout getStaticLayout(final CharSequence text) {
		// Measures at the view's content width, excluding horizontal padding.
		return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, spacingmult, spacingadd, false);
	}

	public enum ExpandState {SHRINK, EXPAND}
	
	public interface IOnExpandChanged {
		void onChanged(ExpandState state);
	}

}
