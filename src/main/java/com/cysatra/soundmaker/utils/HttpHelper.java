package com.cysatra.soundmaker.utils;

import android.content.Context;

import com.cysatra.soundmaker.application.AppConstants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's requests to its backend through OkGo, which carries the common headers and the
 * retry count that MyApplication sets.
 */
public class HttpHelper {

    /**
     * The fields every request carries: the app's package and version code. The map is new and
     * mutable, so callers add their own fields.
     */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("packagename", context.getPackageName());
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("versioncode", versionCode + "");
        return params;
    }

    /**
     * Posts params as a form to the backend's api. The callback gets the reply's body, or an empty
     * body when the request fails.
     */
    public static void post(Context context, String api, Map<String, String> params, final HttpCallback callback) {
        OkGo.<String>post(AppConstants.BASE_URL + api)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        callback.onResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        callback.onResponse("");
                    }
                });
    }
}
