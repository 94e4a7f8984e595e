// Tencent IM replacement (in process): a pending request to join a group (the app only passes it on).
package com.tencent.imsdk.ext.group;

public class TIMGroupPendencyItem {
}
