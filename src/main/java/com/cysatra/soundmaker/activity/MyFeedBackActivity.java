/*
 * Lists the advice the current user has sent, fetched from the server once in onCreate and shown
 * through MsgBoardAdapter. findById creates the adapter while the message list is still null, and
 * the reply later replaces its data through setData. When a request fails, the server's des is
 * shown as a toast, and a reply that is not JSON shows a network error toast.
 */
package com.cysatra.soundmaker.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.adapter.MsgBoardAdapter;
import com.cysatra.soundmaker.bean.MsgBoardInfo;
import com.cysatra.soundmaker.utils.HttpCallback;
import com.cysatra.soundmaker.utils.HttpHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFeedBackActivity extends BaseActivity {

    private List<MsgBoardInfo> messages;

    private ListView listView;

    private MsgBoardAdapter adapter;

    /**
     * A positive code fills the list, 0 clears it with null, and -999 means the reply was not JSON
     * and shows the network toast; whenever the code is not positive, a non-empty des is also
     * shown as a toast.
     */
    private void loadMessages() {
        long timestamp = new Date().getTime();
        Map<String, String> params = HttpHelper.getCommonParams(mContext);
        params.put("timestamp", timestamp + "");
        params.put("userid", this.mUserId + "");
        HttpHelper.post(mContext, "SDGetMyAdvice.ashx", params, new HttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    String des = "";
                    int code = -999;
                    try {
                        JSONObject jsObj = new JSONObject(response);
                        code = jsObj.optInt("code", 1);
                        des = jsObj.optString("des");
                        if (code > 0) {
                            // The result field is parsed as a JSON array of MsgBoardInfo only when
                            // the code is positive.
                            messages = JSON.parseArray(jsObj.optString("result"),
                                    MsgBoardInfo.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (code > 0) {
                        adapter.setData(messages);
                    } else {
                        if (!TextUtils.isEmpty(des)) {
                            ToastUtils.show(des);
                        }
                        if (code == -999) {
                            ToastUtils.show(R.string.network_error);
                        }
                        if (code == 0) {
                            adapter.setData(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void findById() {
        toolbar_title.setText(R.string.text_my_advice);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        listView = findViewById(R.id.lv_message);
        // messages is still null here; the adapter gets its real data from loadMessages.
        adapter = new MsgBoardAdapter(mContext, messages);
        listView.setAdapter(adapter);
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);
        findById();
        onClickListener();
        // Runs after findById, so the adapter exists by the time the reply is handled.
        loadMessages();
    }
}
