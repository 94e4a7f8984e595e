/*
 * Voice chat message. It either wraps a received sound message or builds an outgoing one from a
 * recorded file path and duration. Rendering inflates a layout with left and right halves, shows
 * the half that matches the sender together with the duration, and places it in the bubble chosen
 * by getBubbleView. Tapping the bubble plays the audio from a cache file keyed by the element uuid
 * and conversationId, or downloads it first. isRead is redefined as "a cached file exists", which
 * drives the unread dot in the base class.
 */
package com.wu.main.presenter.im.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.wu.main.R;
import com.wu.main.controller.activities.ask.QAPlayAudioActivity;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;
import com.wu.main.presenter.im.event.RefreshEvent;
import com.wu.main.tools.haochang.log.Logger;

import java.io.File;

public class VoiceMessage extends Message {

	public VoiceMessage(TIMMessage message) {
		this.message = message;
	}

	/**
	 * 发送语音消息
	 */
	public VoiceMessage(long duration, String path) {
		// The outgoing message carries exactly one sound element, which every other method reads
		// as element 0.
		message = new TIMMessage();
		TIMSoundElem elem = new TIMSoundElem();
		elem.setPath(path);
		elem.setDuration(duration);
		message.addElement(elem);
	}
	
	@Override
	public void showMessage(final IMChatAdapter.ViewHolder viewHolder, final Activity context) {
		// For a revoked message, checkRevoke has already shown the summary, so no content is
		// built.
		if(checkRevoke(viewHolder)){
			return;
		}
		View soundView = LayoutInflater.from(context).inflate(R.layout.item_im_message_voice, null);

		final BaseTextView mBtvDurationLeft = (BaseTextView) soundView.findViewById(R.id.btv_msg_voice_left_duration);
		final BaseTextView mBtvDurationRight = (BaseTextView) soundView.findViewById(R.id.btv_msg_voice_right_duration);
		View mVVoiceLeft = soundView.findViewById(R.id.rl_msg_voice_left);
		View mVVoiceRight = soundView.findViewById(R.id.rl_msg_voice_right);

		if(message.isSelf()){
			mVVoiceLeft.setVisibility(View.GONE);
			mVVoiceRight.setVisibility(View.VISIBLE);
			// The duration is followed by a ” mark, so 12 is shown as "12”".
			mBtvDurationRight.setText(String.valueOf(((TIMSoundElem) message.getElement(0)).getDuration()) + "”");
		}else{
			mVVoiceLeft.setVisibility(View.VISIBLE);
			mVVoiceRight.setVisibility(View.GONE);
			mBtvDurationLeft.setText(String.valueOf(((TIMSoundElem) message.getElement(0)).getDuration()) + "”");
		}

		// The old content is cleared first because the holder is recycled between rows.
		clearView(viewHolder);
		getBubbleView(viewHolder).addView(soundView);
		getBubbleView(viewHolder).setOnClickListener(new OnBaseClickListener() {
			@Override
			public void onBaseClick(View v) {
				// The holder decides whether this message's detail may be opened before playback
				// starts.
				if(viewHolder.isMsgDetailAvailable(VoiceMessage.this)){
					playAudio(context);
				}
			}
		});
		showStatus(viewHolder);
	}

	@Override
	public String getSummary() {
		return "[语音] ";
	}

	/**
	 * Voice messages have nothing to save here.
	 */
	@Override
	public void save() {

	}

	@Override
	public String getTitleType() {
		return "[语音] ";
	}

	private String getFilename() {
		// Produces a name such as "AUDIO_<uuid>.aac". isRead and playAudio both look up the cache
		// under this name.
		return FileUtil.FileType.AUDIO.name() + "_" + ((TIMSoundElem) message.getElement(0)).getUuid() + ".aac";
	}
	
	@Override
	public boolean isRead(){
		// Depends on conversationId, so setConversationId must be called before the message is
		// rendered.
		return FileUtil.isCacheFileExist(this.getFilename(), this.conversationId);
	}

	/**
	 * 播放语音，本地无缓存时先下载
	 */
	private void playAudio(final Activity activity) {
		TIMSoundElem sound = (TIMSoundElem) message.getElement(0);
		Logger.d("VoiceMessage  音频信息  uuid = " + sound.getUuid() + "  ,path = " + sound.getPath());
		// A cache hit opens the player directly with no download.
		if (FileUtil.isCacheFileExist(this.getFilename(), conversationId)) {
			QAPlayAudioActivity.open(activity, FileUtil.getCacheFilePath(this.getFilename(), conversationId));
		} else {
			// A miss downloads into a temp file named "<uuid>.aac" under the AUDIO type.
			final File tempAudio = FileUtil.getTempFile(FileUtil.FileType.AUDIO, conversationId, sound.getUuid() + ".aac");
			sound.getSoundToFile(tempAudio.getAbsolutePath(), new TIMCallBack() {
				@Override
				public void onError(int code, String desc) {
					// Download errors are only logged: nothing plays and the user gets no
					// feedback.
					Logger.d("VoiceMessage.downSoundFile.onError    " + code + "   " + desc);
				}

				@Override
				public void onSuccess() {
					Logger.d("VoiceMessage.downSoundFile.onSuccess   " + message.getMsgId()+"==="+message.getSender() + "   音频文件本地地址  " + tempAudio.getAbsolutePath());
					QAPlayAudioActivity.open(activity, tempAudio.getAbsolutePath());
					// After playback starts, RefreshEvent observers are notified with this message
					// so they can redraw its row.
					RefreshEvent.getInstance().notifyObservers(message);
				}
			});
		}
	}

}
