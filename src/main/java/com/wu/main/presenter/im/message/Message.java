/*
 * Wraps one SDK chat message for display in the chat list, with concrete subclasses supplying the
 * content, summary and save behaviour. A subclass's showMessage typically calls checkRevoke first,
 * then clearView and getBubbleView to pick and reset the container for its content, then
 * showStatus for the send indicators. The protected field message is read by nearly every method
 * without a null check, so a subclass must set it before any other call. hasTime, set from the
 * previous message through setHasTime, decides whether the time header is shown, and
 * conversationId lets subclasses locate cached files.
 */
package com.wu.main.presenter.im.message;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.JsonUtils;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;

import org.json.JSONObject;

public abstract class Message {
	protected final String TAG = Message.class.getSimpleName();
	/**
	 * Underlying SDK message, assigned by subclass constructors.
	 */
	protected TIMMessage message;
	/**
	 * Read by subclasses such as VoiceMessage to build cache file locations, so it should be set
	 * before rendering.
	 */
	protected String conversationId;
	/**
	 * Whether the time header above this message is shown. Computed by setHasTime and applied in
	 * getBubbleView.
	 */
	protected boolean hasTime;
	/**
	 * Optional text shown in rightDesc by showDesc. Null or empty hides that view.
	 */
	private String desc;

	public Message() {

	}

	public TIMMessage getMessage() {
		return message;
	}

	/**
	 * 显示消息
	 */
	public abstract void showMessage(final IMChatAdapter.ViewHolder viewHolder, Activity context);

	/**
	 * 显示消息摘要
	 */
	public abstract String getSummary();

	/**
	 * 标题类型描述
	 */
	public abstract String getTitleType();

	/**
	 * 保存消息
	 */
	public abstract void save();

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}
	
	/**
	 * 设置离线推送设置
	 */
	public Message setPushExt(String groupId) {
		// Existing push settings are reused so their other fields survive; fresh settings are
		// created only when none exist.
		TIMMessageOfflinePushSettings offlinePushSettings = message.getOfflinePushSettings();
		if (offlinePushSettings == null) {
			offlinePushSettings = new TIMMessageOfflinePushSettings();
		}
		// The ext payload is a JSON object holding groupId, which PushUtil decodes back into the
		// notification intent. The method returns this so it can be chained after construction.
		JSONObject jsonExt = JsonUtils.buildJsonObject("groupId", groupId);
		offlinePushSettings.setExt(jsonExt.toString().getBytes());
		message.setOfflinePushSettings(offlinePushSettings);
		return this;
	}

	
	/**
	 * A revoked message hides both chat panels and shows its summary in the systemMessage row,
	 * which otherwise holds the time header. Returning true tells showMessage to stop before
	 * building any content.
	 */
	protected boolean checkRevoke(final IMChatAdapter.ViewHolder viewHolder){
		boolean isRevoke = false;
		if(message.status() == TIMMessageStatus.HasRevoked){
			viewHolder.leftPanel.setVisibility(View.GONE);
			viewHolder.rightPanel.setVisibility(View.GONE);
			viewHolder.systemMessage.setVisibility(View.VISIBLE);
			viewHolder.systemMessage.setText(getSummary());
			isRevoke = true;
		}
		return isRevoke;
	}

	/**
	 * Chooses the container for this message's content: otherPanel for system messages,
	 * rightMessage for your own and leftMessage for others. Every branch sets the visibility of
	 * each panel it touches, so a recycled holder keeps no state from an earlier row.
	 */
	public RelativeLayout getBubbleView(final IMChatAdapter.ViewHolder viewHolder) {
		RelativeLayout view = null;
		// The time text is always written, but it is visible only when hasTime is true.
		viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
		viewHolder.systemMessage.setText(TimeUtils.formatTime(message.timestamp()));
		if (isSystem()) {
			viewHolder.otherPanel.setVisibility(View.VISIBLE);
			viewHolder.leftPanel.setVisibility(View.GONE);
			viewHolder.rightPanel.setVisibility(View.GONE);

			view = viewHolder.otherPanel;
		} else {
			viewHolder.otherPanel.setVisibility(View.GONE);
			// The description is shown only for non-system messages.
			showDesc(viewHolder);

			if (message.isSelf()) {
				viewHolder.leftPanel.setVisibility(View.GONE);
				viewHolder.rightPanel.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.rightMessage.getLayoutParams();
				// Voice bubbles get a fixed size of 129 by 35 dp on the right side and 129 by 40
				// dp on the left. All other types wrap their content.
				if (this instanceof VoiceMessage) {
					viewHolder.rightMessage.setBackgroundResource(R.drawable.news_private_voice_right);
					lp.width = DipPxConversion.dipToPx(BaseApplication.appContext, 129);
					lp.height = DipPxConversion.dipToPx(BaseApplication.appContext, 35);
				} else {
					if (this instanceof ImageMessage) {
						// Resource 0 clears the background, so images show without a bubble.
						viewHolder.rightMessage.setBackgroundResource(0);
					} else {
						viewHolder.rightMessage.setBackgroundResource(R.drawable.news_private_words_right);
					}
					lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				view = viewHolder.rightMessage;
			} else {
				viewHolder.leftPanel.setVisibility(View.VISIBLE);
				viewHolder.rightPanel.setVisibility(View.GONE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.leftMessage.getLayoutParams();
				if (this instanceof VoiceMessage) {
					// Shows the unread dot on incoming voice messages. VoiceMessage overrides
					// isRead to check for a cached audio file, so the dot stays until the audio
					// has been downloaded.
					if (isRead()) {
						viewHolder.read.setVisibility(View.GONE);
					} else {
						viewHolder.read.setVisibility(View.VISIBLE);
					}
					viewHolder.leftMessage.setBackgroundResource(R.drawable.news_private_voice_left);
					lp.width = DipPxConversion.dipToPx(BaseApplication.appContext, 129);
					lp.height = DipPxConversion.dipToPx(BaseApplication.appContext, 40);
				} else {
					// The dot is hidden explicitly because the holder may last have shown an
					// unread voice message.
					viewHolder.read.setVisibility(View.GONE);
					if (this instanceof ImageMessage) {
						viewHolder.leftMessage.setBackgroundResource(0);
					} else {
						viewHolder.leftMessage.setBackgroundResource(R.drawable.news_private_voice_left);
					}
					lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				view = viewHolder.leftMessage;
			}
		}
		return view;
	}

	public boolean isSelf() {
		return message.isSelf();
	}

	/**
	 * Defaults to false. A subclass that returns true is rendered in otherPanel.
	 */
	public boolean isSystem() {
		return false;
	}

	public boolean isSendFail() {
		return message.status() == TIMMessageStatus.SendFail;
	}

	public boolean isRead() {
		// Base read state comes from the SDK message extension.
		return new TIMMessageExt(message).isRead();
	}

	/**
	 * 发送消息状态
	 */
	public void showStatus(final IMChatAdapter.ViewHolder viewHolder) {

		// Each handled status sets both indicators and the click listener so that recycled holders
		// show nothing stale. Any other status leaves these views untouched.
		switch (message.status()) {
		case Sending:
			viewHolder.error.setVisibility(View.GONE);
			viewHolder.sending.setVisibility(View.VISIBLE);
			// The listener is cleared so that tapping the status area resends only in the SendFail
			// case.
			viewHolder.sendStatus.setOnClickListener(null);
			break;
		case SendSucc:
			viewHolder.error.setVisibility(View.GONE);
			viewHolder.sending.setVisibility(View.INVISIBLE);
			viewHolder.sendStatus.setOnClickListener(null);
			break;
		case SendFail:
			viewHolder.error.setVisibility(View.VISIBLE);
			viewHolder.sending.setVisibility(View.INVISIBLE);
			// On failure the left panel is hidden as well, and a tap passes the original
			// TIMMessage to the holder for resending.
			viewHolder.leftPanel.setVisibility(View.GONE);
			viewHolder.sendStatus.setOnClickListener(new OnBaseClickListener() {
				@Override
				public void onBaseClick(View v) {
					viewHolder.resendMessage(Message.this.message);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Strips the previous row's child views and click handler before a subclass adds its own.
	 * getBubbleView is called twice, and both calls return the same container because no state
	 * changes between them.
	 */
	protected void clearView(final IMChatAdapter.ViewHolder viewHolder) {
		getBubbleView(viewHolder).removeAllViews();
		getBubbleView(viewHolder).setOnClickListener(null);
	}

	/**
	 * Returns a line such as "u1撤回了一条消息" for sender u1 when the message is revoked, and null
	 * otherwise, so callers can fall back to their normal summary.
	 */
	String getRevokeSummary(){
		if (message.status() == TIMMessageStatus.HasRevoked) {
			return getSender() + "撤回了一条消息";
		}
		return null;
	}
	
	public void remove() {
		TIMMessageExt msgExt = new TIMMessageExt(message);
		msgExt.remove();
	}

	public boolean getHasTime() {
		return hasTime;
	}

	/**
	 * The header is shown for the first message, where there is no predecessor, or when the gap
	 * exceeds 300 timestamp units. For example, 1000 after 650 gives 350, so the header is shown;
	 * a gap of exactly 300 hides it.
	 */
	public void setHasTime(TIMMessage lastMsg) {
		if (lastMsg == null) {
			hasTime = true;
		} else {
			hasTime = (message.timestamp() - lastMsg.timestamp()) > 300;
		}
	}

	public String getSender() {
		// A null sender becomes "" so text built from it never contains "null".
		return message.getSender() == null ? "" : message.getSender();
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	private void showDesc(final IMChatAdapter.ViewHolder viewHolder) {
		// Only the right-side description view is driven here.
		if (desc == null || desc.equals("")) {
			viewHolder.rightDesc.setVisibility(View.GONE);
		} else {
			viewHolder.rightDesc.setVisibility(View.VISIBLE);
			viewHolder.rightDesc.setText(desc);
		}
	}

	/**
	 * Two messages are equal only when both wrap non-null SDK messages with the same unique id. A
	 * Message whose message is null equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof Message) {
			Message tempMsg = (Message) object;
			if (null != this.message && null != tempMsg.message) {
				if (this.message.getMsgUniqueId() == tempMsg.message.getMsgUniqueId()) {
					result = true;
				}
			}
		}
		return result;
	}
	
}
