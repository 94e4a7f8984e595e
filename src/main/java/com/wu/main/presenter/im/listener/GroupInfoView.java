/*
 * Callback a view implements to receive a list of group detail records for display.
 */
package com.wu.main.presenter.im.listener;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.List;

public interface GroupInfoView {
    void showGroupInfo(List<TIMGroupDetailInfo> groupInfo);
}
