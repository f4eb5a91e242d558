/*
 * Static helpers the screens call: reading the status bar height, looking up resource ids by name,
 * showing and closing progress dialogs, hiding the keyboard, formatting seconds and checking for
 * an installed package. The progress dialog shown last is kept in one static field.
 * showProgressDialog and dismissLoading therefore work as a pair, for one screen at a time.
 */
package com.cysatra.soundmaker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Dialogs and small helpers the screens share.
 */
public class DialogUtils {

    /**
     * The progress dialog shown last, which dismissLoading closes for its own screen.
     */
    private static ProgressDialog sLoading;

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system's status_bar_height dimen is looked up by name. Where it is absent, 0 is
        // returned and callers add no margin.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * The id of the resource called name in an R class such as R.drawable.class, or 0.
     */
    public static int getResId(Class<?> resClass, String name) {
        try {
            // Reads the public static int field of that name, so name must match the resource's
            // field exactly. Any failure, a null name included, is logged and gives 0.
            return resClass.getField(name).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static ProgressDialog showProgressDialog(Context context, int messageResId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageResId));
        dialog.setCancelable(cancelable);
        dialog.show();
        // Replaces any earlier dialog in sLoading without closing it.
        sLoading = dialog;
        return dialog;
    }

    public static void dismissProgressDialog(ProgressDialog dialog, Activity activity) {
        // A dialog whose activity is finishing is left alone, so its window is not touched while
        // the activity goes.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the progress dialog shown last, where it belongs to activity.
     */
    public static void dismissLoading(Activity activity) {
        if (sLoading != null && sLoading.getOwnerActivity() == activity) {
            dismissProgressDialog(sLoading, activity);
            // sLoading is cleared even when the dialog was not dismissed because its activity was
            // finishing.
            sLoading = null;
        }
    }

    public static void hideKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Seconds as minutes and seconds, e.g. 75 gives "01:15".
     */
    public static String formatDuration(int seconds) {
        // Minutes are not capped at 59: 3725 seconds gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details. Only NameNotFoundException counts as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
