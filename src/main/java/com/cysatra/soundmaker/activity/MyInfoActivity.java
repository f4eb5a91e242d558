package com.cysatra.soundmaker.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.utils.DialogUtils;

/**
 * The "my" tab. Its entry opens the advice screen.
 */
public class MyInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // As on the other tabs, the toolbar is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((LinearLayout.LayoutParams) rl_toolbar_panel.getLayoutParams()).topMargin = DialogUtils.getStatusBarHeight(this);
        }
        toolbar_title.setText(R.string.text_my);
        findViewById(R.id.tv_advice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AdviceActivity.class));
            }
        });
    }
}
