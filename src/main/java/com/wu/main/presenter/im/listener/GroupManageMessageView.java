/*
 * Callbacks for a view of pending group requests: the full list, or only the latest item with a
 * count.
 */
package com.wu.main.presenter.im.listener;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

import java.util.List;

public interface GroupManageMessageView {
    void onGetGroupManageMessage(List<TIMGroupPendencyItem> list);

    void onGetGroupManageLastMessage(TIMGroupPendencyItem message, long size);
}
