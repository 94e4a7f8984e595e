// Tencent IM replacement (in process): cached information on a group (the app only passes it on).
package com.tencent.imsdk.ext.group;

public class TIMGroupCacheInfo {
}
