/*
 * Stand-in for the Baidu map SDK's BMapManager (the real SDK is not served by any registry).
 * It checks no key: init always succeeds and reports permission state 0 to the listener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private final Context context;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }
}
