// Tencent IM replacement (in process): a group tips element.
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    private String groupName = "";

    public String getGroupName() {
        return groupName;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
