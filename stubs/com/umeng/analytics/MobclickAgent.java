package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for UMeng's analytics SDK (not served). An analytics service is not rebuilt: page
 * events are neither recorded nor sent.
 */
public final class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
