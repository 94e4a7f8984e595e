/*
 * Turns a raw SDK message into the matching Message subclass, judged by the type of its first
 * element. Text and Face share TextMessage, Custom is resolved further by CustomMessage, and
 * unhandled types yield null.
 */
package com.wu.main.presenter.im.message;

import com.tencent.imsdk.TIMMessage;

public class MessageFactory {
	
	private MessageFactory() {

	}

	/**
	 * 获取message
	 */
	public static Message  getMessage(TIMMessage msg) {
		Message message = null;
		switch (msg.getElement(0).getType()) {
		case Text:
		case Face:
			message = new TextMessage(msg);
			break;
			
		case Image:
			message = new ImageMessage(msg);
			break;
			
		case Sound:
			message = new VoiceMessage(msg);
			break;

		case Custom:
			message = new CustomMessage(msg).getCustomMessage();
			break;

		case GroupSystem:
			message =  new GroupSystemMessage(msg);
			break;
		default:
			break;
		}
		return message;
	}

}
