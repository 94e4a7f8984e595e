/*
 * Turns one plan JSON object into read-only fields plus two nested lists: per-entry details, each
 * with its own joined items, and displayed users. Each list is built only when its source array
 * exists and has at least one element, so a missing or empty array leaves the list null rather
 * than empty. Integer flags are kept raw and exposed as booleans that are true only for the value
 * 1. The nested bean constructors are private, so these beans come from JSON only through the
 * PlanDetail constructor (DisplayedUsersBean also has a public no-argument constructor).
 */
package com.wu.main.model.info.plan;

import com.dravoza.haochang.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanDetail {
    private int status;
    private int practiceCount;
    private int giveUpCount;
    private int ownedPlanCount;
    /**
     * Kept as the raw integer; isFailtureNotify turns it into a boolean.
     */
    private int failtureNotify;
    /**
     * Stays null when "details" is absent or has no elements; callers must null-check before
     * iterating.
     */
    private List<DetailsBean> details;
    private List<DisplayedUsersBean> displayedUsers;

    public PlanDetail(JSONObject planDetail) {
        status = JsonUtils.getInt(planDetail, "status");
        practiceCount = JsonUtils.getInt(planDetail, "practiceCount");
        giveUpCount = JsonUtils.getInt(planDetail, "giveUpCount");
        ownedPlanCount = JsonUtils.getInt(planDetail, "ownedPlanCount");
        failtureNotify = JsonUtils.getInt(planDetail, "failtureNotify");
        JSONArray detailArray = JsonUtils.getJSONArray(planDetail, "details");
        // A null array counts as length 0, so the loop and the list allocation are both skipped
        // and details stays null.
        int length = detailArray == null ? 0 : detailArray.length();
        if (length > 0){
            details = new ArrayList<>(length);
            // Elements are read in array order, so list index i matches array index i;
            // optJSONObject gives null for an element that is not an object.
            for (int i = 0; i < length; i ++) {
                details.add(new DetailsBean(detailArray.optJSONObject(i)));
            }
        }

        JSONArray userArray = JsonUtils.getJSONArray(planDetail, "displayedUsers");
        // Reuses the length variable with the same rule: no "displayedUsers" array or an empty one
        // leaves displayedUsers null.
        length = userArray == null ? 0 : userArray.length();
        if (length > 0){
            displayedUsers = new ArrayList<>(length);
            for (int i = 0; i < length; i ++) {
                displayedUsers.add(new DisplayedUsersBean(userArray.optJSONObject(i)));
            }
        }
    }

    /**-1:尚无计划，0:坚持中，1:计划完成，2:计划过期*/
    public static final int constant_status_no_plan = -1, constant_status_plan_insistence = 0,
    constant_status_plan_complete = 1, constant_status_plan_expire =2;

    public int getStatus() {
        return status;
    }

    public int getPracticeCount() {
        return practiceCount;
    }

    public int getGiveUpCount() {
        return giveUpCount;
    }

    public int getOwnedPlanCount() {
        return ownedPlanCount;
    }

    /**
     * True only for exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isFailtureNotify() {
        return failtureNotify == 1;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller show up in this object; null
     * when there were no details.
     */
    public List<DetailsBean> getDetails() {
        return details;
    }

    public List<DisplayedUsersBean> getDisplayedUsers() {
        return displayedUsers;
    }

    /**
     * One element of the "details" array; only PlanDetail's constructor can create it because its
     * own constructor is private.
     */
    public static class DetailsBean {
        private long date;
        private int index;
        private int finished;
        private int finishedCount;

        private List<JoinedBean> joined;


        private DetailsBean(JSONObject detail){
            date = JsonUtils.getLong(detail, "date");
            index = JsonUtils.getInt(detail, "index");
            finished = JsonUtils.getInt(detail, "finished");
            finishedCount = JsonUtils.getInt(detail, "finishedCount");

            // "joined" is delivered as a JSON string, not as a nested array
            JSONArray joinArray = JsonUtils.getJSONArray(JsonUtils.getString(detail, "joined"));
            // If the "joined" string does not yield an array, or yields an empty one, joined stays
            // null, the same rule as the outer lists.
            int length = joinArray == null ? 0 : joinArray.length();
            if (length > 0){
                joined = new ArrayList<>(length);
                for (int i = 0; i < length; i ++) {
                    joined.add(new JoinedBean(joinArray.optJSONObject(i)));
                }
            }
        }

        public long getDate() {
            return date;
        }

        public int getIndex() {
            return index;
        }

        /**
         * True only when "finished" was exactly 1.
         */
        public boolean isFinished() {
            return finished == 1;
        }

        public int getFinishedCount() {
            return finishedCount;
        }

        public List<JoinedBean> getJoined() {
            return joined;
        }

        /**
         * One item from the parsed "joined" string; score is its only field that can change after
         * parsing, through setScore.
         */
        public static class JoinedBean {
            private int id;
            private int type;
            private String name;
            private String instanceId;
            private int score;
            private int level;

            private JoinedBean(JSONObject joined){
                id = JsonUtils.getInt(joined, "id");
                type = JsonUtils.getInt(joined, "type");
                name = JsonUtils.getString(joined, "name");
                instanceId = JsonUtils.getString(joined, "instanceId");
                score = JsonUtils.getInt(joined, "score");
                level = JsonUtils.getInt(joined, "level");
            }

            public int getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getInstanceId() {
                return instanceId;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public int getLevel() {
                return level;
            }
            /**
             * 训练类型 -1: 未训练
             */
            public static final int constant_type_breath = 0, constant_type_intonation = 1
            ,constant_type_course = 2, constant_train_not_practise = -1;

            public static final int constant_level_start = 0, constant_level_upgrade = 1, constant_level_high = 2;

            /**
             * 课程类型 -> 0:未观看
             */
            public static final int constant_course_not_watch = 0;
        }
    }

    /**
     * Can be built from JSON through the private constructor, or by hand with the public
     * no-argument constructor and the setters.
     */
    public static class DisplayedUsersBean {
        private String avaterId;
        private int userId;
        private int practiceCount;

        public DisplayedUsersBean(){}

        private DisplayedUsersBean(JSONObject user){
            avaterId = JsonUtils.getString(user, "avaterId");
            userId = JsonUtils.getInt(user, "userId");
            practiceCount = JsonUtils.getInt(user, "practiceCount");
        }

        public void setAvaterId(String avaterId) {
            this.avaterId = avaterId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setPracticeCount(int practiceCount) {
            this.practiceCount = practiceCount;
        }

        public String getAvaterId() {
            return avaterId;
        }

        public int getUserId() {
            return userId;
        }

        public int getPracticeCount() {
            return practiceCount;
        }
    }
}
