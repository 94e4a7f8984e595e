/*
 * Stores notifications for the signed-in user. Each incoming notification is stamped with the
 * current user id and written in one batch, then the user's rows are trimmed to the newest 300 by
 * createTime. Reads return the same user's rows newest first. Marking all as read reloads them,
 * sets each flag and writes them back. The batch insert runs under the shared gLocker and only
 * after openHelper succeeds, and the helper is closed in a finally block once that work ends.
 */
package com.wu.main.model.database.curriculum;

import com.j256.ormlite.dao.Dao;
import com.dravoza.haochang.utils.CollectionUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.entity.NotifyInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * @Description: 通知表操作类
 */
public class NotifyDao extends CurriculumDaoManger<NotifyInfo> {
    
    /**
     * 新增通知(300条限制)
     */
    public void insert(List<NotifyInfo> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (NotifyInfo notifyInfo : list) {
                if (notifyInfo != null) {
                    // Stamping the user id here is what lets the trim query and queryAll select
                    // these rows later.
                    notifyInfo.setUserId(BaseUserInfo.getUserInfo().getUserId());
                }
            }
        }
        try {
            // ascending false orders by createTime newest first, so the 300 kept are the latest;
            // errors are printed, not thrown.
            insertAllWithLimitNum(list, "userId", BaseUserInfo.getUserInfo().getUserId(), 300, "createTime", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void insertAllWithLimitNum(final List<NotifyInfo> notifyInfos, String queryColumnName, Object value, int maxNum, String orderColumnName, boolean ascending) throws Exception {
        synchronized (gLocker) {
            if (openHelper() && !CollectionUtils.isEmpty(notifyInfos)) {
                try {
                    final Dao<NotifyInfo, ?> dao = curriculumOpenHelper.getDao(NotifyInfo.class);
                    if (null != dao) {
                        // All creates for the incoming list run inside one callBatchTasks call
                        // instead of as separate operations.
                        dao.callBatchTasks(new Callable<Boolean>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public Boolean call() throws Exception {
                                for (NotifyInfo notifyInfo : notifyInfos) {
                                    dao.create(notifyInfo);
                                }
                                return true;
                            }
                        });
                        List<NotifyInfo> list = queryBuilderList(NotifyInfo.class, queryColumnName, value, orderColumnName, ascending);
                        if (!CollectionUtils.isEmpty(list) && list.size() > maxNum) {
                            // Rows past index maxNum are the oldest. With 295 stored and 10 new,
                            // the query returns 305 rows and indices 300 to 304 are deleted one by
                            // one by id.
                            List<NotifyInfo> oldest = list.subList(maxNum, list.size());
                            for (NotifyInfo notifyInfo : oldest) {
                                deleteBuilder(NotifyInfo.class, "id", notifyInfo.getId());
                            }
                            
                        }
                    }
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after both the insert and the trim, including when either throws.
                    closeHelper();
                }
            }
        }
    }
    
    /**
     * 删除单个通知
     */
    public void delete(Long id) {
        super.deleteBuilder(NotifyInfo.class, "id", id);
    }

    /**
     * 更新
     */
    public void updateReadStatus(NotifyInfo notifyInfo) {
        super.update(NotifyInfo.class, notifyInfo);
    }

    /**
     * 查全部
     */
    public List<NotifyInfo> queryAll() {
        // Limited to the current user's id, newest createTime first.
        return super.queryBuilderList(NotifyInfo.class, "userId", BaseUserInfo.getUserInfo().getUserId(), "createTime", false);
    }

    /**
     * 全部已读
     */
    public void updateAllRead() {
        List<NotifyInfo> list = queryAll();
        // A null or empty result skips the update entirely.
        if ( !CollectionUtils.isEmpty(list)) {
            for (NotifyInfo notifyInfo : list) {
                if (notifyInfo != null) {
                    notifyInfo.setRead(true);
                }
            }
            try {
                updateAll(NotifyInfo.class, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
