/*
 * Parses the detail of one guided answer from JSON. This covers the question id, the questioner
 * and answerer profiles flattened into separate string fields, the sound file, wave file and
 * length, the purchase time, the viewing right, and the remark tags. After parsing, it marks each
 * remark tag as read when the tag's time appears in the viewedRemarkTags array. The read state
 * therefore lives only in the parsed RemarkTagInfo objects. After construction, only the viewing
 * right can be changed.
 */
package com.wu.main.model.info.ask;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideDetailInfo {
    /**
     * A null info leaves the defaults in place: strings null, numbers 0, lookRightType not_have
     * and remarkTagList null.
     */
    public GuideDetailInfo(JSONObject info) {
        if (info != null) {
            questionId = JsonUtils.getString(info, "questionId");
            JSONObject questioner = JsonUtils.getJSONObject(info, "questioner");
            questioner_avatarId = JsonUtils.getString(questioner, "avatarId");
            questioner_nickname = JsonUtils.getString(questioner, "nickname");
            JSONObject answerer = JsonUtils.getJSONObject(info, "answerer");
            answerer_avatarId = JsonUtils.getString(answerer, "avatarId");
            answerer_nickname = JsonUtils.getString(answerer, "nickname");
            answerer_identityInfo = JsonUtils.getString(answerer, "identityInfo");
            soundFile = JsonUtils.getString(info, "soundFile");
            waveFile = JsonUtils.getString(info, "waveFile");
            soundTime = JsonUtils.getInt(info, "soundTime");
            buyTime = JsonUtils.getLong(info, "buyTime");
            lookRightType = LookRightType.getType(JsonUtils.getInt(info, "onlookRight"));
            // Each element here must be a string holding a number. It is cast to String and parsed
            // with Float.valueOf, so a non-string element throws ClassCastException and an
            // unparseable string throws NumberFormatException.
            JSONArray viewedRemarkTags = JsonUtils.getJSONArray(info, "viewedRemarkTags");
            ArrayList<Float> viewedRemarkList = new ArrayList<>();
            if (viewedRemarkTags != null && viewedRemarkTags.length() > 0) {
                int count = viewedRemarkTags.length();
                for (int i = 0; i < count; i++) {
                    Float remarktag = Float.valueOf((String) viewedRemarkTags.opt(i));
                    viewedRemarkList.add(remarktag);
                }
            }
            // The list is created even when the remarkTags array is missing, so any instance built
            // from a non-null info returns a non-null list.
            remarkTagList = new ArrayList<>();
            JSONArray jsonArray = JsonUtils.getJSONArray(info, "remarkTags");
            if (jsonArray != null && jsonArray.length() > 0) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    // Elements are cast to JSONObject, so a non-object element throws
                    // ClassCastException.
                    JSONObject remarkJson = (JSONObject) jsonArray.opt(i);
                    RemarkTagInfo remarkInfo = new RemarkTagInfo(remarkJson);
                    remarkTagList.add(remarkInfo);
                }
            }
            // mark remark tags whose time was already viewed as read
            if (!CollectionUtils.isEmpty(remarkTagList) && !CollectionUtils.isEmpty(viewedRemarkList)) {
                // For each tag, the inner loop scans the viewed times and marks the tag read at
                // the first time that compares equal to the tag's time with ==, then stops. Tags
                // with no match keep whatever read state RemarkTagInfo gave them. For tags at 1.5
                // and 3.0 and viewed times [3.0], only the second tag is marked. The cost grows
                // with the number of tags times the number of viewed times.
                for (RemarkTagInfo remarkInfo : remarkTagList) {
                    if (remarkInfo != null) {
                        for (Float remarktime : viewedRemarkList) {
                            if (remarktime != null) {
                                if (remarkInfo.getTime() == remarktime) {
                                    remarkInfo.setRead(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    private String questionId;
    private String questioner_avatarId;
    private String questioner_nickname;
    private String answerer_avatarId;
    private String answerer_nickname;
    private String answerer_identityInfo;
    private String soundFile;
    private String waveFile;
    private int soundTime;
    /**
     * Defaults to not_have, which is also what remains when info is null.
     */
    private LookRightType lookRightType = LookRightType.not_have;
    private ArrayList<RemarkTagInfo> remarkTagList;
    private long buyTime;

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestioner_avatarId() {
        return questioner_avatarId;
    }

    public String getQuestioner_nickname() {
        return questioner_nickname;
    }

    public String getAnswerer_avatarId() {
        return answerer_avatarId;
    }

    public String getAnswerer_nickname() {
        return answerer_nickname;
    }

    public String getAnswerer_identityInfo() {
        return answerer_identityInfo;
    }

    public String getSoundFile() {
        return soundFile;
    }

    public String getWaveFile() {
        return waveFile;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public ArrayList<RemarkTagInfo> getRemarkTagList() {
        return remarkTagList;
    }

    public long getBuyTime() {
        return buyTime;
    }

    public LookRightType getLookRightType() {
        return lookRightType;
    }

    public void setLookRightType(LookRightType lookRightType) {
        this.lookRightType = lookRightType;
    }

    public enum LookRightType {
        not_have(0), have(1), to_be_confirmed(2);
        int type;

        LookRightType(int type) {
            this.type = type;
        }

        /**
         * Maps server codes 0, 1 and 2 to the three rights. Any other code falls back to not_have.
         */
        public static LookRightType getType(int type) {
            switch (type) {
                case 0:
                    return not_have;
                case 1:
                    return have;
                case 2:
                    return to_be_confirmed;
                default:
                    break;
            }
            return not_have;
        }
    }
}
