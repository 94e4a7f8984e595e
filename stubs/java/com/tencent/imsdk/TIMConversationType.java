// Tencent IM replacement (in process): conversation kinds.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
