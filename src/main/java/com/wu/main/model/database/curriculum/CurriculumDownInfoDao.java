/*
 * Keeps download records for trainings in the TrainDownInfo table. insert replaces any record with
 * the same trainId. The two status updates hold the shared gLocker and open the helper, write, and
 * then close it.
 */
package com.wu.main.model.database.curriculum;

import android.content.ContentValues;

import com.wu.main.entity.course.TrainDownInfo;

public class CurriculumDownInfoDao extends CurriculumDaoManger<TrainDownInfo> {

    /**
     * Deletes any existing rows for this trainId before inserting, so this path leaves one row per
     * trainId. The return value is the base insert's result.
     */
    public int insert(TrainDownInfo downInfo) {
        long count = queryCount(TrainDownInfo.class, "trainId", downInfo.getTrainId());
        if (count > 0) {
            deleteByTrainId(downInfo.getTrainId());
        }
        return super.insert(TrainDownInfo.class, downInfo);
    }

    public TrainDownInfo queryByTrainId(String trainId) {
        return super.queryBuilder(TrainDownInfo.class, "trainId", trainId);
    }

    /**
     * A trainId of 0 changes nothing and returns 0. Otherwise the method returns the number of
     * rows updated. closeHelper runs only when the helper opened and trainId is non-zero. Only
     * IllegalStateException is caught; any other exception propagates after the finally block has
     * closed the helper.
     */
    public int updateDownloadStatus(long trainId, int status) {
        int result = 0;
        synchronized (gLocker) {
            if (openHelper()) {
                if (trainId != 0) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("downStatus", status);
                        result = curriculumOpenHelper.getWritableDatabase().update(
                                "TrainDownInfo", contentValues, "trainId" + "=?",
                                new String[]{String.valueOf(trainId)});
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        closeHelper();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the complete status and fileSize in a single update, following the same lock, open and
     * close pattern. The stored fileSize is the value CurriculumDao.trainIsDown compares with the
     * size on disk.
     */
    public int downloadSuccess(long trainId, long fileSize) {
        int result = 0;
        synchronized (gLocker) {
            if (openHelper()) {
                if (trainId != 0) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("downStatus", TrainDownInfo.STATUS_DOWN_COMPLETE);
                        contentValues.put("fileSize", fileSize);
                        result = curriculumOpenHelper.getWritableDatabase().update(
                                "TrainDownInfo", contentValues, "trainId" + "=?",
                                new String[]{String.valueOf(trainId)});
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        closeHelper();
                    }
                }
            }
        }
        return result;
    }

    public void deleteByTrainId(long trainId) {
        super.deleteBuilder(TrainDownInfo.class, "trainId", trainId);
    }

    /**
     * Empties the whole TrainDownInfo table and returns the base class's result.
     */
    public boolean clearTable() {
        return super.clearTable(TrainDownInfo.class);
    }


}
