// Stand-in for the platform SDK's HTTP callback; subclasses call these empty bodies.
package com.dh.framework.callback;

import android.content.Context;

public class DHHttpCallBack<T> {
    public DHHttpCallBack(Context context, boolean showLoading) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
