// Tencent IM replacement (in process): kinds of message elements.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Face, Image, Sound, Custom, GroupSystem, GroupTips
}
