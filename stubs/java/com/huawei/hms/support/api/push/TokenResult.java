// Stand-in for the Huawei HMS SDK: connects to nothing; no pushes arrive.
package com.huawei.hms.support.api.push;

/** The push token arrives by broadcast, which never comes here. */
public class TokenResult {
}
