/*
 * Sends the params as a form with OkGo's common headers on OkGo's client. A failed call is
 * re-enqueued as a clone up to the retry count. The result is posted to the main looper: onSuccess
 * for a 2xx body, onError with a null body otherwise.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Stand-in for OkGo's PostRequest (OkGo is not served): a form POST sent through OkGo's client.
 * A failed call is tried again up to the retry count; a reply other than 2xx counts as an error.
 */
public class PostRequest<T> {

    private final String url;

    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, String> header : okGo.getCommonHeaders().headersMap.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        okGo.getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries++ < okGo.getRetryCount()) {
                    call.clone().enqueue(this);
                } else {
                    deliver(callback, null);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    String body = response.body().string();
                    deliver(callback, response.isSuccessful() ? body : null);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static void deliver(final StringCallback callback, final String body) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (body == null) {
                    callback.onError(new Response<String>(null));
                } else {
                    callback.onSuccess(new Response<>(body));
                }
            }
        });
    }
}
