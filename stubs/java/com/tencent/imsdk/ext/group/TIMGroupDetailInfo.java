// Tencent IM replacement (in process): details of a group (the app only passes it on).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
}
