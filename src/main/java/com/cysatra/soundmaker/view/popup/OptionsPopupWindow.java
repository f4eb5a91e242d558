package com.cysatra.soundmaker.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cysatra.soundmaker.R;

/**
 * The options of a work: play, share, WeChat, QQ, copy and delete. Each button hands its click to
 * the listener given.
 */
public class OptionsPopupWindow extends PopupWindow {

    public OptionsPopupWindow(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_options, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int[] buttons = {R.id.btn_play, R.id.btn_share, R.id.btn_wechat, R.id.btn_qq_chat, R.id.btn_copy, R.id.btn_delete};
        for (int id : buttons) {
            getContentView().findViewById(id).setOnClickListener(listener);
        }
        // A background lets a touch outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
