/*
 * Wraps a text chat message. The constructors build it from an SDK message, from typed text as a
 * single text element, or from the elements of a saved draft. getSummary joins the text elements
 * through getString, or returns the revoke summary for a revoked message, and showMessage draws
 * that summary as link text in the bubble. save stores nothing, and getTitleType returns an empty
 * string.
 */
package com.wu.main.presenter.im.message;

import android.app.Activity;
import android.content.Context;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.wu.main.R;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;
import com.wu.main.widget.textview.LinkTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text message: one text element built from the typed text, or the text elements of a received
 * message or a draft.
 */
public class TextMessage extends Message {

	public TextMessage(TIMMessage message) {
		this.message = message;
	}

	/**
	 * 发送文字消息
	 */
	public TextMessage(CharSequence text) {
		message = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		// A null text becomes an empty string, so this message always has exactly one text
		// element.
		elem.setText(text == null ? "" : text.toString());
		message.addElement(elem);
	}

	/**
	 * 草稿
	 */
	public TextMessage(TIMMessageDraft draft) {
		message = new TIMMessage();
		// Every element of the draft is copied in, including non-text ones; getString later skips
		// those.
		for (TIMElem elem : draft.getElems()) {
			message.addElement(elem);
		}
	}

	/**
	 * Joins the text of every text element in order; other elements add nothing.
	 */
	public static CharSequence getString(List<TIMElem> elems, Context context) {
		StringBuilder builder = new StringBuilder();
		for (TIMElem elem : elems) {
			if (elem.getType() == TIMElemType.Text) {
				builder.append(((TIMTextElem) elem).getText());
			}
		}
		return builder.toString();
	}

	@Override
	public void showMessage(IMChatAdapter.ViewHolder viewHolder, Activity context) {
		// The held view is cleared first, so nothing from an earlier message is left in it. The
		// method then returns early when checkRevoke reports a revoked message.
		clearView(viewHolder);
		if (checkRevoke(viewHolder))
			return;
		LinkTextView mLtvText = new LinkTextView(context);
		// Messages the user sent get white text, and received ones get black text.
		mLtvText.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.black));
		mLtvText.setLinkText(getSummary());
		getBubbleView(viewHolder).addView(mLtvText);
		showStatus(viewHolder);
	}

	@Override
	public String getSummary() {
		String revoke = getRevokeSummary();
		if (revoke != null) {
			return revoke;
		}
		List<TIMElem> elems = new ArrayList<>();
		for (int i = 0; i < message.getElementCount(); i++) {
			elems.add(message.getElement(i));
		}
		// getString does not read its context, so null is enough here.
		return getString(elems, null).toString();
	}

	@Override
	public void save() {

	}

	@Override
	public String getTitleType() {
		return "";
	}
}
