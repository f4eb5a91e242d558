/*
 * Hosts three tabs in a TabHost, index 0 works, 1 dub and 2 my, each running its own activity, and
 * mirrors the selected index on a row of clickable tab views. Tab clicks, selectWorksTab and
 * restored state all go through currentTab, then setCurrentTab, then updateTabSelection, so the
 * host and the highlight stay in step. On a launch with no stored user id it registers with the
 * server and writes the returned id to the same preferences file that BaseActivity reads. The back
 * key sends the whole task to the background instead of closing it.
 */
package com.cysatra.soundmaker.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.application.AppConstants;
import com.cysatra.soundmaker.utils.HttpCallback;
import com.cysatra.soundmaker.utils.HttpHelper;
import com.cysatra.soundmaker.utils.TokenUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends TabActivity implements View.OnClickListener {

    private TabHost tabHost;

    private Context context;

    /**
     * A fresh launch starts on the dub tab (1); a restored state without the key falls back to 0.
     */
    private int currentTab = 1;

    private SharedPreferences userPrefs;

    private int userId;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null when no live instance
     * exists.
     */
    private static MainTabActivity instance;

    private View worksTab, dubTab, myTab;

    /**
     * Needs setContentView to have run, since that supplies these views; it ends by highlighting
     * currentTab so the row matches the tab initTabs selects.
     */
    private void initTabViews() {
        worksTab = findViewById(R.id.tab_works);
        dubTab = findViewById(R.id.tab_dub);
        myTab = findViewById(R.id.tab_my);
        ((ImageView) worksTab.findViewById(R.id.iv_tab_icon)).setImageResource(R.drawable.btn_tab_works);
        ((TextView) worksTab.findViewById(R.id.tv_tab_text)).setText(R.string.text_works);
        ((ImageView) dubTab.findViewById(R.id.iv_tab_icon)).setImageResource(R.drawable.btn_tab_dub);
        ((TextView) dubTab.findViewById(R.id.tv_tab_text)).setText(R.string.text_dub);
        ((ImageView) myTab.findViewById(R.id.iv_tab_icon)).setImageResource(R.drawable.btn_tab_my);
        ((TextView) myTab.findViewById(R.id.tv_tab_text)).setText(R.string.text_my);
        worksTab.setOnClickListener(this);
        dubTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
        updateTabSelection(currentTab);
    }

    public static MainTabActivity getInstance() {
        return instance;
    }

    /**
     * Tabs are added in the order works, dub, my, which gives the indices 0, 1 and 2 used by
     * currentTab; tabHost is assigned first because createTabSpec reads it.
     */
    private void initTabs() {
        tabHost = getTabHost();
        TabHost.TabSpec worksSpec = createTabSpec("works", R.string.text_works,
                new Intent().setClass(this, WorksActivity.class), R.drawable.btn_tab_works);
        tabHost.addTab(worksSpec);
        TabHost.TabSpec dubSpec = createTabSpec("dub", R.string.text_dub,
                new Intent().setClass(this, SoundChangeActivity.class), R.drawable.btn_tab_dub);
        tabHost.addTab(dubSpec);

        TabHost.TabSpec mySpec = createTabSpec("my", R.string.text_my,
                new Intent().setClass(this, MyInfoActivity.class), R.drawable.btn_tab_my);
        tabHost.addTab(mySpec);
        tabHost.setCurrentTab(currentTab);
    }

    /**
     * Any index other than 0, 1 or 2 leaves the highlight unchanged.
     */
    private void updateTabSelection(int currentTab) {
        if (currentTab == 0) {
            worksTab.setSelected(true);
            dubTab.setSelected(false);
            myTab.setSelected(false);
        } else if (currentTab == 1) {
            worksTab.setSelected(false);
            dubTab.setSelected(true);
            myTab.setSelected(false);
        } else if (currentTab == 2) {
            worksTab.setSelected(false);
            dubTab.setSelected(false);
            myTab.setSelected(true);
        }
    }

    /**
     * 使用token + 时间戳, 生成用户id
     */
    private void registerUser() {
        // Called only when userId is 0, so the token here is built from id 0 and this timestamp.
        long timestamp = new Date().getTime();

        Map<String, String> params = HttpHelper.getCommonParams(context);
        params.put("timestamp", timestamp + "");
        String token = TokenUtils.generateToken(userId, timestamp);
        params.put("token", token);

        HttpHelper.post(context, "SDRegister.ashx", params, new HttpCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    int code = -999;
                    try {
                        JSONObject jsObj = new JSONObject(response);
                        code = jsObj.optInt("code", 1);
                        JSONObject result = jsObj.optJSONObject("result");
                        userId = result.optInt("UserID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only a positive code stores the id under KEY_USER_ID in xml_userinfo, the
                    // file BaseActivity reads again in onResume.
                    if (code > 0) {
                        userPrefs.edit().putInt(AppConstants.KEY_USER_ID, userId).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private TabHost.TabSpec createTabSpec(String tag, int resId, Intent intent, int iconResId) {
        return createTabSpec(tag, getResources().getString(resId), intent, iconResId);
    }

    /**
     * Inflates a fresh indicator view for each tab, separate from the clickable row views that
     * onClick handles.
     */
    private TabHost.TabSpec createTabSpec(String tag, String label, Intent intent, int iconResId) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_main_tab_item, null);
        ((ImageView) view.findViewById(R.id.iv_tab_icon)).setImageResource(iconResId);
        ((TextView) view.findViewById(R.id.tv_tab_text)).setText(label);
        return tabHost.newTabSpec(tag)
                .setIndicator(view)
                .setContent(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down moves the task to the background instead of finishing this activity, and
        // returns true so the event counts as handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Meant for callers that reach this activity through getInstance; it needs initTabs to have
     * run, because it uses tabHost.
     */
    public void selectWorksTab() {
        currentTab = 0;
        tabHost.setCurrentTab(currentTab);
        updateTabSelection(currentTab);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_works:
                // Tapping the tab that is already shown does nothing.
                if (currentTab == 0) {
                    return;
                }
                currentTab = 0;
                tabHost.setCurrentTab(currentTab);
                updateTabSelection(currentTab);
                break;
            case R.id.tab_dub:
                if (currentTab == 1) {
                    return;
                }
                currentTab = 1;
                tabHost.setCurrentTab(currentTab);
                updateTabSelection(currentTab);
                break;
            case R.id.tab_my:
                if (currentTab == 2) {
                    return;
                }
                currentTab = 2;
                tabHost.setCurrentTab(currentTab);
                updateTabSelection(currentTab);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set here, before initTabViews and initTabs look up its views.
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, content is laid out under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        context = this;
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("currentTab", 0);
        }
        instance = this;
        userPrefs = context.getSharedPreferences("xml_userinfo", Context.MODE_PRIVATE);
        userId = userPrefs.getInt(AppConstants.KEY_USER_ID, 0);

        initTabViews();
        initTabs();

        // Registers only when no id is stored; once an id is saved, later launches skip this.
        if (userId == 0) {
            registerUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated activity reopens the same tab.
        outState.putInt("currentTab", currentTab);
    }
}
