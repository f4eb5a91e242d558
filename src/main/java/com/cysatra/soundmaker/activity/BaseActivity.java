/*
 * Shared base for the app's screens: it loads the user id and VIP flag from preferences, registers
 * itself with the application's activity list, looks up the common toolbar views whenever a layout
 * is set, and routes the back key to onBack. The first onStart of an app session, tracked through
 * the static AppConstants.sessionStarted, fetches the key_ali_token value and a usage code; the
 * usage code goes into a static field shared by all activities. onStop clears the session flag
 * once the app leaves the foreground, so the next onStart fetches again.
 */
package com.cysatra.soundmaker.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.application.AppConstants;
import com.cysatra.soundmaker.application.MyApplication;
import com.cysatra.soundmaker.utils.HttpCallback;
import com.cysatra.soundmaker.utils.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; subclasses use it for preferences, HTTP calls and dialogs.
     */
    protected Context mContext;

    /**
     * Subclasses can set this to false before calling setContentView to keep the system status bar
     * color, since setToolBar reads it at that point.
     */
    protected boolean mIsStatusBar = true;

    protected ImageView toolbar_iv_left, toolbar_iv_right, toolbar_iv_left1, toolbar_iv_right1;

    protected TextView toolbar_tv_left, toolbar_tv_right, toolbar_title, toolbar_tv_right1, toolbar_tv_left1_new, toolbar_tv_right_new;

    protected RelativeLayout rl_toolbar_panel;

    protected SharedPreferences mPreferences_userinfo, mPreferences_setting;

    /**
     * Read in onCreate and read again in each onResume, so an id saved while another screen was in
     * front, such as by MainTabActivity.registerUser, is picked up; 0 means no id is stored yet.
     */
    protected int mUserId;

    protected boolean mIsVip;

    /**
     * Static, so one value is shared by every activity; getAuse sets it from the usage request.
     */
    protected static int mAUse;

    /**
     * Fetches only when no token is cached or it has expired. The stored expiry is multiplied by
     * 1000 and compared with currentTimeMillis, so it is kept in seconds: a stored 5 becomes 5000
     * ms. With nothing stored the expiry reads as 0, so the fetch always runs.
     */
    private void getAliToken() {
        long expireTime = mPreferences_setting.getLong("key_ali_expire_time", 0) * 1000;
        String aliToken = mPreferences_setting.getString("key_ali_token", "");
        if (TextUtils.isEmpty(aliToken) || System.currentTimeMillis() - expireTime >= 0) {
            long timestamp = new Date().getTime();
            Map<String, String> params = HttpHelper.getCommonParams(this.mContext);
            params.put("timestamp", timestamp + "");
            params.put("userid", this.mUserId + "");
            HttpHelper.post(this.mContext, "SDGetAliToken.ashx", params, new HttpCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        String token = "";
                        long expire = 0;
                        int code = -999;
                        try {
                            JSONObject jsObj = new JSONObject(response);
                            code = jsObj.optInt("code", 1);
                            JSONObject result = jsObj.optJSONObject("result");
                            token = result.optString("AliToken");
                            expire = result.optLong("ExpireTime");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Token and expiry are saved only on a positive code; commit writes
                        // synchronously, so the next check already sees them.
                        if (code > 0) {
                            try {
                                SharedPreferences.Editor editor = mPreferences_setting.edit();
                                editor.putString("key_ali_token", token);
                                editor.putLong("key_ali_expire_time", expire);
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void getAuse() {
        long timestamp = new Date().getTime();
        Map<String, String> params = HttpHelper.getCommonParams(this.mContext);
        params.put("timestamp", timestamp + "");
        params.put("userid", this.mUserId + "");
        HttpHelper.post(this.mContext, "SDAuse.ashx", params, new HttpCallback() {
            @Override
            public void onResponse(String response) {
                // Reset first so that a reply that is not JSON leaves 0, while a JSON reply
                // without a code field gives 1.
                mAUse = 0;
                try {
                    mAUse = new JSONObject(response).optInt("code", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True only if some running process has this package's name and foreground importance; a null
     * process list counts as background.
     */
    protected boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Default back action, reached from the back key here and from subclasses' toolbar arrows;
     * subclasses can override it.
     */
    public void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Android P and later, the window may draw into the short-edge display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        mContext = this;
        // Paired with removeActivity in onDestroy, so the application's list holds only activities
        // that have not been destroyed.
        MyApplication.getInstance().addActivity(this);
        mPreferences_userinfo = mContext.getSharedPreferences("xml_userinfo", Context.MODE_PRIVATE);
        mUserId = mPreferences_userinfo.getInt(AppConstants.KEY_USER_ID, 0);

        mPreferences_setting = mContext.getSharedPreferences("xml_setting", Context.MODE_PRIVATE);
        mIsVip = mPreferences_setting.getBoolean("key_is_vip", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event goes to onBack; repeat events fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserId = mPreferences_userinfo.getInt(AppConstants.KEY_USER_ID, 0);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the flag is static, only the first activity to start in a session runs the two
        // requests, and later screens skip them.
        if (!AppConstants.sessionStarted) {
            AppConstants.sessionStarted = true;
            getAliToken();
            getAuse();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared only when no foreground process of this app is found, so moving between the
        // app's own activities keeps the session going.
        if (!isAppOnForeground()) {
            AppConstants.sessionStarted = false;
        }
    }

    /**
     * Every layout set through here also looks up the toolbar views, so subclasses must call
     * setContentView before they touch toolbar fields.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setToolBar();
    }

    /**
     * A toolbar view whose id is not in the current layout stays null, because findViewById
     * returns null for absent ids.
     */
    protected void setToolBar() {
        rl_toolbar_panel = findViewById(R.id.rl_toolbar_panel);
        toolbar_iv_left = findViewById(R.id.toolbar_iv_left);
        toolbar_iv_left1 = findViewById(R.id.toolbar_iv_left1);
        toolbar_iv_right = findViewById(R.id.toolbar_iv_right);
        toolbar_iv_right1 = findViewById(R.id.toolbar_iv_right1);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_tv_left = findViewById(R.id.toolbar_tv_left);
        toolbar_tv_left1_new = findViewById(R.id.toolbar_tv_left1_new);
        toolbar_tv_right = findViewById(R.id.toolbar_tv_right);
        toolbar_tv_right1 = findViewById(R.id.toolbar_tv_right1);
        toolbar_tv_right_new = findViewById(R.id.toolbar_tv_right_new);

        if (mIsStatusBar) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorSecondLevelText));
        }
    }

}
