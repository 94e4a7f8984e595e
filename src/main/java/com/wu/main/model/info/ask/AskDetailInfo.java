/*
 * Builds a question-and-answer detail from a server JSON object. Scalar fields are read first.
 * Then each dialogue entry becomes a DialogueInfo, gets the questioner or answerer as its user,
 * and has its remark tags flagged as read or as added to a plan by matching their times against
 * two lists from the same JSON. Only score, comment, type, status, status time and the finish and
 * open flags can change after construction.
 */
package com.wu.main.model.info.ask;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.user.history.SimpleUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询详情实体类
 */
public class AskDetailInfo {
	private int score;
	private String comment;
	private QAData.QuestionType questionType;
	private int questionStatus;
	private long statusTime;
	@SuppressWarnings("FieldCanBeLocal")
	private SimpleUserInfo questioner;
	private SimpleUserInfo answerer;
	private ArrayList<DialogueInfo> dialogueList;

	private boolean isFinish;
	private boolean isOpen;
	private boolean recallNotified;
	private ArrayList<Float> viewedRemarkTags;
	private ArrayList<Float> addPlanRemarkTags;


	public AskDetailInfo(JSONObject jsonObject) {
		// recallNotified is true only for the value 1, while isOpen and finish below count any
		// positive value as true.
		recallNotified = JsonUtils.getInt(jsonObject, "recallNotified") == 1;
		score = jsonObject.optInt("score");
		comment = jsonObject.optString("comment");
		questionType = QAData.QuestionType.getType(jsonObject.optInt("questionType"));
		questionStatus = jsonObject.optInt("questionStatus");
		isOpen = jsonObject.optInt("isOpen") > 0;
		isFinish = jsonObject.optInt("finish") > 0;
		statusTime = jsonObject.optLong("statusTime");
		questioner = new SimpleUserInfo(jsonObject.optJSONObject("questioner"));
		answerer = new SimpleUserInfo(jsonObject.optJSONObject("answerer"));

		//用户已查看的评语/待办列表
		viewedRemarkTags = new ArrayList<>();
		JSONArray jsonArray = jsonObject.optJSONArray("viewedRemarkTags");
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			// Times are narrowed from double to float so they can be compared directly with the
			// remark tag times in the dialogue loop.
			float time = (float) (jsonArray.optDouble(i));
			viewedRemarkTags.add(time);
		}

		addPlanRemarkTags = new ArrayList<>();
		// The server key is spelled addplanRemarkTags, unlike the field name.
		JSONArray addPlanJsonArray = jsonObject.optJSONArray("addplanRemarkTags");
		length = addPlanJsonArray.length();
		for (int i = 0; i < length; i++) {
			float time = (float) (addPlanJsonArray.optDouble(i));
			addPlanRemarkTags.add(time);
		}

		JSONArray dialogueJsonArray = jsonObject.optJSONArray("dialogueList");
		dialogueList = new ArrayList<>();
		length = dialogueJsonArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject dialogObj = dialogueJsonArray.optJSONObject(i);
			DialogueInfo dialogueInfo = new DialogueInfo(dialogObj);
			// Entries of type QUESTION get the questioner as their user; every other type gets the
			// answerer.
			dialogueInfo.setUser(dialogueInfo.getDialogueType() == DialogueType.QUESTION ? questioner : answerer);

			// Tags are marked only when the dialogue has tags and viewedRemarkTags is non-empty,
			// so when nothing has been viewed, the plan flags below are not set either.
			if (!CollectionUtils.isEmpty(dialogueInfo.getRemarkTags()) && !CollectionUtils.isEmpty(viewedRemarkTags)) {
				for (RemarkTagInfo remarkTagInfo : dialogueInfo.getRemarkTags()) {
					for (float time : viewedRemarkTags) {
						// The == check needs the tag time to equal the float value exactly, for
						// example 12.5 against 12.5; break stops at the first match.
						if (remarkTagInfo.getTime() == time) {
							remarkTagInfo.setRead(true);
							break;
						}
					}
					// Only tags whose guide has type PLAN can be marked as added to a plan.
					if (remarkTagInfo.getGuide().getType() == GuideInfo.PLAN) {
						for (float time : addPlanRemarkTags) {
							if (remarkTagInfo.getTime() == time) {
								remarkTagInfo.getGuide().setPlanIsAdd(true);
								break;
							}
						}
					}
				}
			}
			dialogueList.add(dialogueInfo);
		}
	}

	public int getScore() {
		return score;
	}

	public boolean isRecallNotified() {
		return recallNotified;
	}

	public String getComment() {
		return comment;
	}

	public int getQuestionStatus() {
		return questionStatus;
	}

	public long getStatusTime() {
		return statusTime;
	}

	public void setStatusTime(long statusTime) {
		this.statusTime = statusTime;
	}

	public void setQuestionStatus(int questionStatus) {
		this.questionStatus = questionStatus;
	}

	public SimpleUserInfo getQuestioner() {
		return questioner;
	}

	public SimpleUserInfo getAnswerer() {
		return answerer;
	}

	/**
	 * Returns the internal list itself, so a caller's changes show up in this object.
	 */
	public ArrayList<DialogueInfo> getDialogueList() {
		return dialogueList;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public QAData.QuestionType getQuestionType() {
		return questionType;
	}

	public void setQuestionType(QAData.QuestionType questionType) {
		this.questionType = questionType;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean finish) {
		isFinish = finish;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}
}
