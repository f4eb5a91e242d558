package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

/**
 * Stand-in for the ToastUtils library (com.hjq:toast, not served): the members this app calls,
 * handed on to android.widget.Toast.
 */
public final class ToastUtils {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(int id) {
        show(sApplication.getText(id));
    }

    public static void show(CharSequence text) {
        Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
    }
}
