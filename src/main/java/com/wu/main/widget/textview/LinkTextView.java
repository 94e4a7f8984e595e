/*
 * Turns Markdown-style "[label](url)" pieces into their label text, keeping track of where each
 * label lands after earlier replacements have shortened the string. When jumping is enabled, each
 * label gets a clickable span that opens its url through WebIntent; otherwise only the plain
 * labels are shown.
 */
package com.wu.main.widget.textview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.controller.activities.WebIntent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextView extends BaseTextView {

	/**
	 * When false, labels are shown as plain text without click spans.
	 */
	private boolean isJump = true; // 点击是否要跳转 默认可以跳转
	
	public LinkTextView(Context context) {
		super(context);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setJump(boolean isJump) {
		this.isJump = isJump;
	}

	public void setLinkText(String text) {

		// 替换正则后的结果
		StringBuffer buffer = new StringBuffer(text);

		// 链接正则
		Pattern LINK_REGULAR = Pattern.compile("\\[(.+?)\\]\\((.+?)\\)");
		// The non-greedy groups capture the label as group 1 and the url as group 2.
		Matcher matcher = LINK_REGULAR.matcher(text);

		// 保存信息
		int distance = 0;
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<Integer> starts = new ArrayList<Integer>();
		ArrayList<Integer> ends = new ArrayList<Integer>();
		ArrayList<String> keys = new ArrayList<String>();

		while (matcher.find()) {
			String original = matcher.group(0);// 原始链接 默认下标0

			// E.g. "a[b](c)d[e](f)": the first match spans 1 to 7, removes 5 characters and leaves
			// "abd[e](f)" with the label at 1 to 2; the second spans 8 to 14, shifts to 3 to 9,
			// and ends at 3 to 4 in "abde".
			int start = matcher.start(0) - distance;
			int end = matcher.end(0) - distance;// 上次的偏移量会影响

			String key = matcher.group(1);
			String url = matcher.group(2);
			int currDis = original.length() - key.length();

			buffer.replace(start, end, key);// 替换
			end -= currDis;
			distance += currDis;

			urls.add(url);
			starts.add(start);
			ends.add(end);
			keys.add(key);
		}

		if (isJump) {
			SpannableString spannableString = new SpannableString(buffer);
			int size = keys.size();
			for (int i = 0; i < size; i++) {
				CharacterStyle styleSpan = new ClickSpan(urls.get(i));
				spannableString.setSpan(styleSpan, starts.get(i), ends.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// LinkMovementMethod is what routes taps on the text to the ClickableSpans.
			setMovementMethod(LinkMovementMethod.getInstance());
			setText(spannableString);
		} else {
			setText(buffer);
		}
	}

	private class ClickSpan extends ClickableSpan {

		private String mUrl;

		ClickSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			new WebIntent(getContext()).loadData(mUrl, false);
		}

	}
}
