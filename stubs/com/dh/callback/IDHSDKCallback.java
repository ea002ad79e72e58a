// Stand-in for the platform SDK's result callback, which the host hands in.
package com.dh.callback;

public interface IDHSDKCallback {
    void onDHSDKResult(int code, int result, String data);
}
