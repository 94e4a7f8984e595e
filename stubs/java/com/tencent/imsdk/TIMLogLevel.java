// Tencent IM replacement (in process): log levels.
package com.tencent.imsdk;

public enum TIMLogLevel {
    DEBUG
}
