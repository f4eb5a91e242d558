/*
 * Runs the start screen's network setup as a lifecycle observer of StartActivity. On ON_CREATE it
 * fetches a '#'-separated config that may replace App.BASE_URL, then load() runs once, either from
 * that response or from a 1500 ms fallback. load() fires an announcement request and a request to
 * jz.php, copying the returned fields into static App and ApiConfig settings. An "ok" app1 value
 * posts message 2 so the activity is told to finish startup; failures post message 1, which only
 * reveals a layout. ON_DESTROY records the state and drops pending handler messages so neither
 * message reaches the activity afterwards.
 */
package cn.sollenia.start;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.sollenia.ApiConfig;
import cn.sollenia.App;
import cn.sollenia.ui.start.StartActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import sollenia.me.R;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUrlLifecycleEventObserver implements LifecycleEventObserver {
    private static final String TAG = "132256890";
    private StartActivity activity;

    /**
     * Stays null until ON_DESTROY arrives; onFinish reads it to skip the activity callback after
     * destruction.
     */
    private Lifecycle.Event currentState;
    /**
     * One client serves both the announcement request and the jz.php request.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Counts load() calls; load() stops issuing requests once this reaches 20.
     */
    private int requestCount = 0;
    private int libz = 0;
    private int aa = 0;
    /**
     * OkHttp callbacks run off the main thread, so they post here and the view lookup and activity
     * callback run on the main looper: what 1 reveals the lixianhuancx layout, what 2 finishes
     * startup.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // findViewById returns null when the current layout has no view with this id,
                    // hence the guard.
                    LinearLayout fl = activity.findViewById(R.id.lixianhuancx);
                    if (fl != null){
                        fl.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    onFinish();

                    Log.d("13225600","成功");
                    break;

            }

        }
    };

    /**
     * Filled from the config response; both stay empty when the body has no '#'.
     */
    String yorn = "";
    String configUrl = "";

    public RequestUrlLifecycleEventObserver(StartActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                loadConfig();

                break;

            case ON_DESTROY:
                currentState = Lifecycle.Event.ON_DESTROY;
                // A null token removes every pending message, so a delayed what 1 or queued what 2
                // cannot touch the activity after destroy. The 1500 ms fallback is posted through
                // a separate Handler and is not removed by this call.
                handler.removeCallbacksAndMessages(null);
                break;
            default:
                break;
        }
    }



    /**
     * 0 until load() has been triggered by either the config callback or the fallback timer, then
     * 1.
     */
    int loadOK = 0;
    public void loadConfig(){




        OkGo.<String>get("https://config.example/app.properties")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String content = response.body();
                        String[] parts = content.split("#", 2); // 按 # 分割字符串

                        // 检查parts数组的长度
                        if (parts.length >= 2) {
                            yorn = parts[0];
                            configUrl = parts[1];
                            // Only "ok" replaces BASE_URL. Both branches call load() unless the
                            // 1500 ms fallback already did, and set loadOK.
                            if ("ok".equals(yorn)){
                                // If this response arrives after the fallback already ran,
                                // BASE_URL still changes for later readers, but the requests in
                                // load() were already sent to the earlier address.
                                App.BASE_URL = configUrl;
                                if (loadOK == 0) load();
                                loadOK = 1;
                            }else {
                                if (loadOK == 0) load();
                                loadOK = 1;
                            }





                            Log.d("132256003366","1："+yorn+"--2："+configUrl);



                            // 现在yorn和abc分别包含分割后的部分
                        } else {
                            Log.d("132256003366","失败");
                            // 处理无法分割的情况
                        }


                    }
                });


        // 配置未及时返回时直接使用当前地址加载
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadOK is read and set both here and in the config callback, so load() runs
                // once whichever comes first.
                if (loadOK == 0) {
                    load();
                    loadOK = 1;
                }
            }
        }, 1500);



    }






    /**
     * The announcement request is sent before the count check, so it goes out even when the jz.php
     * request is skipped.
     */
    public void load() {


        loadAnnouncement();


        // With requestCount at 20 or more, no jz.php request is made and onFinish runs directly on
        // the calling thread instead of through the handler.
        if (requestCount >= 20) {
            onFinish();
            return;
        }

        // The address is read from App.BASE_URL at call time, so it reflects whatever loadConfig
        // had set by then.
        Request request = new Request.Builder()
                .url(App.BASE_URL + "/99app/jz.php")
                .build();
        Log.d("13225600","加载："+App.BASE_URL);
        client.newCall(request).enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                retry();
            }


            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Closing here releases the connection, since the body is never read on this path.
                if (response.code() != 200) {
                    response.close();
                    retry();
                    return;
                }
                ResponseBody responseBody = response.body();
                // bytes() reads the whole body into memory and the String uses the platform
                // default charset.
                String responseBodyString = responseBody != null ? new String(responseBody.bytes()) : null;
                String appOk = null;
                String bbh = null;
                String sk = null;
                String gx = null;
                String nr = null;
                String url = null;
                String wurl = null;
                String danmu = null;
                JSONArray jsonArray;
                try {
                    // Only the first array element is read, and getString throws when a key is
                    // missing, so fields read before the failure keep their values: if "sk" is
                    // absent, appOk and bbh are set while gx, nr, url, wurl and danmu remain null.
                    jsonArray = new JSONArray(responseBodyString);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    appOk = jsonObject.getString("app1");
                    bbh = jsonObject.getString("bbh");
                    sk = jsonObject.getString("sk");
                    gx = jsonObject.getString("gx");
                    nr = jsonObject.getString("nr");
                    url = jsonObject.getString("url");
                    wurl = jsonObject.getString("wurl");





                    danmu = jsonObject.getString("danmu");


                } catch (Throwable e) {
                    // "wurl" 只在 "danmu" 也读取成功时保留
                    wurl = null;
                    e.printStackTrace();
                }

                // Null or empty values leave the existing App settings untouched; this applies to
                // each field below.
                if (!TextUtils.isEmpty(danmu)){
                    App.DANM = danmu;
                    Log.d("1322560033","bbb："+danmu);

                }



                if (!TextUtils.isEmpty(bbh)){
                    App.BBHW = bbh;
                    Log.d("1322560033","bbb："+bbh);

                }



                if (!TextUtils.isEmpty(gx)){
                    App.GXX = Integer.parseInt(gx);

                }

                if (!TextUtils.isEmpty(nr)){
                    App.NRR = nr;
                    Log.d("1322560033","bbb："+nr);
                }

                if (!TextUtils.isEmpty(url)){
                    App.URLL = url;
                    Log.d("1322560033","bbb："+url);
                }

                if (!TextUtils.isEmpty(wurl)){
                    App.WURLL = wurl;
                    Log.d("1322560033","bbb："+bbh);
                }






                // Set on every 200 response, whether or not app1 is "ok", to whichever base URL
                // loadConfig settled on.
                ApiConfig.MOGAI_BASE_URL = App.BASE_URL;


                if (!TextUtils.isEmpty(sk)) {
                    App.SSK = Integer.parseInt(sk);

                }


                // Reached after the App and ApiConfig fields above are already written, so a
                // non-"ok" or unparsed app1 still applies those settings but only reveals the
                // layout instead of finishing.
                if (!TextUtils.equals(appOk, "ok")) {
                    retry();
                    return;
                }
                // Finishing goes through the main-looper handler so the activity callback runs on
                // the main thread.
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }

            // Posts message 1 after 1000 ms, which only shows the layout; no request is sent again
            // from here.
            private void retry() {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
        // Incremented right after the call is queued, before any response arrives.
        requestCount++;
    }

    /**
     * Its results only update ApiConfig and never decide whether startup finishes.
     */
    public void loadAnnouncement() {



        Request request = buildRequest();
        enqueueRequest(request);
    }

    private Request buildRequest() {
        // Uses App.BASE_URL as it stands when load() runs, same as the jz.php request.
        String url = App.BASE_URL+"/99app/gonggao.php";
        return new Request.Builder()
                .url(url)
                .build();
    }

    private void enqueueRequest(Request request) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "请求失败，将重试", e);
                retry();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // The try-with-resources closes the body on every path, including the early return
                // for a non-200 code.
                try (ResponseBody responseBody = response.body()) {
                    if (!isResponseSuccessful(response)) {
                        Log.e(TAG, "请求响应状态码不是 200，将重试，状态码: " + response.code());
                        retry();
                        return;
                    }

                    String responseBodyString = getResponseBodyAsString(responseBody);
                    JSONArray jsonArray = new JSONArray(responseBodyString);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String gonggao = jsonObject.getString("gonggao");
                    // "mykey" is stored as ApiConfig.FENXAING, and the log prints it as the copy
                    // text.
                    String mygx = jsonObject.getString("mykey");
                    if (gonggao != null) {
                        ApiConfig.GONGGAO = gonggao;
                        Log.d(TAG, "公告："+gonggao+"---复制内容："+mygx);
                    }
                    if (gonggao != null) {
                        ApiConfig.FENXAING = mygx;
                    }else {
                        ApiConfig.FENXAING ="示例软件：www.app.example";
                    }

                } catch (IOException e) {
                    // Failures here post message 1 after 1000 ms, which shows the layout, and do
                    // not repeat the announcement request.
                    Log.e(TAG, "处理响应体时出错，将重试", e);
                    retry();
                } catch (JSONException e) {
                    Log.e(TAG, "解析 JSON 数据时出错，将重试", e);
                    retry();
                }
            }

            // 判断响应是否成功
            private boolean isResponseSuccessful(okhttp3.Response response) {
                return response.code() == 200;
            }

            // 将响应体转换为字符串
            private String getResponseBodyAsString(ResponseBody responseBody) throws IOException {
                return responseBody != null ? new String(responseBody.bytes()) : null;
            }

            // 从 JSON 字符串中解析 gonggao 字段
            private String parseGonggaoFromJson(String responseBodyString) throws JSONException {
                if (responseBodyString != null) {
                    JSONObject jsonObject = new JSONObject(responseBodyString);
                    return jsonObject.getString("gonggao");
                }
                return null;
            }

            // 重试机制
            private void retry() {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    private void onFinish() {
        // Covers both the handler path and the direct call from load() once 20 requests have been
        // reached.
        if (currentState == Lifecycle.Event.ON_DESTROY) return;
        activity.onRequestUrlFinish();
    }

}
