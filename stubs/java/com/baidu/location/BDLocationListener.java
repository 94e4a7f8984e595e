// Stand-in for the Baidu location SDK: reports one fixed network fix (central Beijing) per request.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
