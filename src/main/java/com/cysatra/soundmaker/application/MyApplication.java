/*
 * Sets up shared services once per process and keeps a list of activities. onCreate stores the
 * static instance and initialises the toast helper. It then configures the OkGo HTTP client with a
 * fixed User-Agent header and three retries, and starts the analytics SDK with automatic page
 * collection. Activities are added and removed through addActivity and removeActivity, and
 * onTerminate finishes every activity still in the list.
 */
package com.cysatra.soundmaker.application;

import android.app.Activity;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    private static MyApplication sInstance;

    /**
     * A plain unsynchronised list. Adding the same activity twice keeps both entries, and each
     * remove drops only the first match.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    public static MyApplication getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ToastUtils.init(this);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", "android_cxr");
        OkGo httpConfig = OkGo.getInstance();
        httpConfig.init(this);
        httpConfig.setOkHttpClient(builder.build());
        httpConfig.setRetryCount(3);
        httpConfig.addCommonHeaders(headers);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (Activity activity : activities)
            activity.finish();
    }
}
