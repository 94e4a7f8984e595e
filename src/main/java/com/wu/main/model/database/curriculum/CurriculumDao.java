/*
 * Reads and updates TrainDetailInfo rows for the current user. It also decides whether a
 * training's download is complete by comparing its stored download record with the size of the
 * files actually on disk.
 */
package com.wu.main.model.database.curriculum;

import android.content.Context;

import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.entity.course.TrainDownInfo;

import java.util.List;

public class CurriculumDao extends CurriculumDaoManger<TrainDetailInfo> {
    /**
     * Hands the application context to the base class instead of the context it was given.
     */
    public CurriculumDao(Context context) {
        super(context.getApplicationContext());
    }
    public CurriculumDao() {}


    public void update(TrainDetailInfo trainDetailInfo) {
        super.update(TrainDetailInfo.class, trainDetailInfo);
    }

    public List<TrainDetailInfo> queryMyTrain() {
        return queryBuilderList(TrainDetailInfo.class, "userId", BaseUserInfo.getUserId());
    }

    public TrainDetailInfo queryTrainById(String trainId) {
        return queryBuilder(TrainDetailInfo.class, "trainId", trainId);
    }

    /**
     * Returns true only when a download record exists, its status is STATUS_DOWN_COMPLETE, and its
     * stored fileSize equals the byte size found at courseLocalPath. For example, a stored 1048576
     * against 1048000 on disk gives false. The size helper's result is cast to long before the
     * comparison.
     */
    public boolean trainIsDown(String trainId) {
        boolean isDown = false;
        TrainDownInfo downInfo = new CurriculumDownInfoDao().queryByTrainId(trainId);
        if (downInfo != null) {
            String courseLocalPath = downInfo.getCourseLocalPath();
            long size = (long) SDCardUtils.getFileOrFilesSize(courseLocalPath, SDCardUtils.SIZE_TYPE_B);
            if (downInfo.getDownStatus() == TrainDownInfo.STATUS_DOWN_COMPLETE) {
                if (downInfo.getFileSize() == size)
                    isDown = true;
                else
                    isDown = false;
            }
        }
        return isDown;
    }

}
