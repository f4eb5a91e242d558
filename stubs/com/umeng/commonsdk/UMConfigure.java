package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for UMeng's analytics SDK (not served). An analytics service is not rebuilt: init
 * records nothing and sends nothing.
 */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
