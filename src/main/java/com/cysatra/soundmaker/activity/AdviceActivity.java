/*
 * Collects a feedback text and an optional contact phone and posts them to the advice endpoint,
 * together with a timestamp, the stored user id and a token built from that id and timestamp. The
 * toolbar fields come from BaseActivity.setContentView, so onCreate sets the layout before
 * findById and onClickListener use them. Typing in the advice box enables the submit button. A
 * positive reply that carries a message shows a blocking dialog that closes the screen with
 * RESULT_OK, while negative codes become toasts.
 */
package com.cysatra.soundmaker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.utils.DialogUtils;
import com.cysatra.soundmaker.utils.HttpCallback;
import com.cysatra.soundmaker.utils.HttpHelper;
import com.cysatra.soundmaker.utils.TextEncoder;
import com.cysatra.soundmaker.utils.TokenUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends BaseActivity {

    private EditText advice_input;

    private EditText phone_input;

    private TextView tv_submit;

    /**
     * Snapshot of the input text, taken on each submit tap; submitAdvice reads these fields rather
     * than the views.
     */
    private String adviceContent = "";

    private String contactPhone = "";

    /**
     * Relies on the toolbar views that BaseActivity.setToolBar looked up during setContentView;
     * before that call they are still null.
     */
    private void findById() {
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setText(R.string.text_my_advice);
        toolbar_tv_right.setVisibility(View.VISIBLE);

        advice_input = findViewById(R.id.et_advice_input);
        phone_input = findViewById(R.id.et_phone_input);
        tv_submit = findViewById(R.id.tv_submit);
        toolbar_title.setText(R.string.title_advice);
        advice_input.setHint(R.string.advice_input_hint);
    }

    /**
     * One timestamp value feeds both the timestamp parameter and the token, so the two always
     * agree for a request.
     */
    private void submitAdvice() {
        long timestamp = new Date().getTime();
        Map<String, String> params = HttpHelper.getCommonParams(mContext);
        params.put("timestamp", timestamp + "");
        params.put("content", TextEncoder.encode(adviceContent));
        params.put("phone", TextEncoder.encode(contactPhone));
        params.put("userid", this.mUserId + "");
        String token = TokenUtils.generateToken(this.mUserId, timestamp);
        params.put("token", token);

        HttpHelper.post(mContext, "SDAddUserAdvice.ashx", params, new HttpCallback() {
            @Override
            public void onResponse(String response) {
                String des = "";
                // -999 marks a reply that could not be parsed as JSON; a JSON reply with no code
                // field gets 1 from optInt and counts as success.
                int code = -999;
                try {
                    try {
                        JSONObject jsObj = new JSONObject(response);
                        code = jsObj.optInt("code", 1);
                        des = jsObj.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a positive code with a non-empty des opens the dialog; for example code
                    // 1 with an empty des shows nothing, and code 0 is ignored by both this branch
                    // and the one below.
                    if (code > 0 && !TextUtils.isEmpty(des)) {
                        showMessageDialog(des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For negative codes, -999 shows the generic network error toast, and any other
                // negative code, such as -2, shows the server's des when there is one.
                if (code < 0) {
                    if (code == -999) {
                        ToastUtils.show(R.string.network_error);
                    } else if (!TextUtils.isEmpty(des)) {
                        ToastUtils.show(des);
                    }
                }
            }
        });
    }

    /**
     * Dismisses any loading indicator first, then shows a dialog that cannot be cancelled, so
     * confirm is the only way out; confirm reports RESULT_OK to a caller that started this screen
     * for a result, then finishes it.
     */
    private void showMessageDialog(String message) {
        DialogUtils.dismissLoading(this);
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(mContext);
        builder.setMessage(message)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setCancelable(false);
        builder.create().show();
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // The submit button is enabled only while the advice text is non-empty; the phone field is
        // never checked, so it may be sent empty.
        advice_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    tv_submit.setEnabled(true);
                } else {
                    tv_submit.setEnabled(false);
                }
            }
        });
        // The right toolbar text opens the list of advice this user has already sent.
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFeedBackActivity.class);
                startActivity(intent);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adviceContent = advice_input.getText().toString();
                contactPhone = phone_input.getText().toString();
                submitAdvice();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        findById();
        onClickListener();
    }
}
