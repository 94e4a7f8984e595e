/*
 * Saves, loads and deletes drafts of questions (AskInfo) as JSON strings in an app-level key-value
 * store. Each key combines the current user id with the question type, so drafts of different
 * users or types never share an entry.
 */
package com.wu.main.app.utils;

import android.text.TextUtils;

import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.xmlHelper.HelperUtils;
import com.wu.main.entity.AskInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AskUtils {

	public void loaderMusic() {
	}

	private static String getUserAskDraftsKey(final int questionType) {
		// Example: user 42 and type 3 give the key "ask_drafts42_3".
		return "ask_drafts" + BaseUserInfo.getUserId() + "_" + questionType;
	}

	public static void saveAskDraft(AskInfo askInfo) {
		HelperUtils.getHelperAppInstance().setValue(getUserAskDraftsKey(askInfo.getQuestionType()), askInfo.toJson().toString());
	}

	public static AskInfo getUserAskDraftInfo(final int questionType) {
		String draftStr = HelperUtils.getHelperAppInstance().getSValue(getUserAskDraftsKey(questionType), "");
		AskInfo askInfo = null;
		// An absent draft and stored text that fails to parse as JSON both lead to a null return.
		if (!TextUtils.isEmpty(draftStr)) {
			try {
				askInfo = new AskInfo(new JSONObject(draftStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return askInfo;
	}


	public static void deleteDraftInfo(int questionType) {
		HelperUtils.getHelperAppInstance().remove(getUserAskDraftsKey(questionType));
	}
}
