package com.wu.main.controller.fragments.train;

import com.wu.main.app.base.BaseFragment;
import com.wu.main.model.info.train.TrainClassCalendarInfo;

import java.util.List;

/**
 * 基类训练管理
 *
 */

public abstract class BaseTrainManagerFragment extends BaseFragment{
    /**
     * 设置今日课程数据
     * @param list 今日课程
     */
    public abstract void setTodayCourseData(List<TrainClassCalendarInfo> list);
}
