package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for LitePal's LitePalApplication (LitePal is not served): gives the stand-in its
 * context. A new application opens the database afresh.
 */
public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
        LitePal.closeDatabase();
    }

    static Context getContext() {
        return sContext;
    }
}
