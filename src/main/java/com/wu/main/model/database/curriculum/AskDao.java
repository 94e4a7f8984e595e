package com.wu.main.model.database.curriculum;

import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.entity.AskInfo;

/**
 * 提问草稿: one row per user, keyed by the user id.
 */
public class AskDao extends CurriculumDaoManger<AskInfo> {

    public AskInfo queryUserQuestion() {
        return queryBuilder(AskInfo.class, "_id", BaseUserInfo.getUserId());
    }

    public void deleteUserQuestion() {
        deleteBuilder(AskInfo.class, "_id", BaseUserInfo.getUserId());
    }

    /**
     * A new draft replaces the user's earlier one.
     */
    public void createOrUpdate(AskInfo info) {
        synchronized (gLocker) {
            if (openHelper()) {
                try {
                    curriculumOpenHelper.getDao(AskInfo.class).createOrUpdate(info);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeHelper();
                }
            }
        }
    }
}
