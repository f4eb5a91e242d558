package com.githang.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Stand-in for the StatusBarCompat library (com.githang:status-bar-compat, not served): sets the
 * window's status bar colour.
 */
public final class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
