// Tencent IM replacement (in process): names a revoked message (nothing is revoked in process).
package com.tencent.imsdk.ext.message;

public class TIMMessageLocator {
}
