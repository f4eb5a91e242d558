/*
 * Text-to-speech dubbing screen: the user types text, picks a speaker from a fixed grid, and tunes
 * volume, speech rate and pitch with seek bars. Previews replay a bundled sample of the chosen
 * speaker, with the bar values mapped onto playback volume, speed and pitch. Generating runs from
 * the click to a cached or freshly fetched token, then to synthesize(). Its callback appends audio
 * chunks to a file, saves a WorksInfo and closes the progress dialog. The listeners, the request
 * and its callback share the settings, selectedVoice, text and worksSaved.
 */
package com.cysatra.soundmaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.idst.util.NlsClient;
import com.alibaba.idst.util.SpeechSynthesizer;
import com.alibaba.idst.util.SpeechSynthesizerCallback;
import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.adapter.DubPeopleAdapter;
import com.cysatra.soundmaker.application.AppConstants;
import com.cysatra.soundmaker.utils.DialogUtils;
import com.cysatra.soundmaker.utils.FileHelper;
import com.cysatra.soundmaker.utils.HttpCallback;
import com.cysatra.soundmaker.utils.HttpHelper;
import com.cysatra.soundmaker.utils.MediaPlayerHelper;
import com.cysatra.soundmaker.bean.DubPeopleInfo;
import com.cysatra.soundmaker.bean.WorksInfo;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 变声页面
 */
public class SoundChangeActivity extends BaseActivity {

    /**
     * Created once in onCreate and reused by every synthesize() call.
     */
    private NlsClient client;
    /**
     * Request of the latest synthesize() call; its callback holds it only through a weak
     * reference.
     */
    private SpeechSynthesizer synthesizer;

    /**
     * Record of the clip being generated, built in synthesize() and given its length and saved by
     * the completion callback.
     */
    private WorksInfo works;
    private MediaPlayerHelper player;
    /**
     * Shown while a token is fetched and synthesis runs; each success and failure path shown here
     * closes it through DialogUtils.
     */
    private ProgressDialog progressDialog;

    private LinearLayout gridTab;
    private LinearLayout scrollTab;
    private ImageView gridTabIcon;
    private ImageView scrollTabIcon;
    private TextView gridTabLabel;
    private TextView scrollTabLabel;
    private ScrollView scrollPanel;
    private GridView voiceGrid;
    private DubPeopleAdapter voiceAdapter;
    private List<DubPeopleInfo> voices;
    /**
     * 0 shows the speaker grid, 1 shows the scroll panel; the tab handlers keep it in step with
     * which view is visible.
     */
    private int selectedTab = 0;
    /**
     * Index into the adapter's list; starts at 0 to match the speaker findById shows first.
     */
    private int selectedVoice = 0;

    private ImageView clearButton;
    private EditText inputText;
    private ImageView avatarView;
    private TextView voiceName;
    private TextView countText;
    private SeekBar volumeBar;
    private SeekBar rateBar;
    private SeekBar pitchBar;
    private TextView volumeValue;
    private TextView rateValue;
    private TextView pitchValue;
    private TextView previewButton;
    private TextView resetButton;

    // 阿里云相关
    private String aliToken;
    // 设置音量, 范围是 0~100，默认是50。即原始音量
    private int volume = 50;
    // 设置语速， 范围是 -500~500，默认是0。即正常语速
    private int speechRate = 0;
    // 设置音调，范围是 -500~500，默认是 0。
    private int pitch = 0;
    /**
     * Set to the trimmed input by the generate click and read by synthesize(); the clear button
     * also overwrites it with the untrimmed input.
     */
    private String text;
    /**
     * Output file of the current synthesis; onBinaryReceived appends to it and
     * onSynthesisCompleted reads it back.
     */
    private String filePath;
    /**
     * True once the current text, speaker and settings have produced a saved work; any change to
     * them resets it to false.
     */
    private boolean worksSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status-bar flag is changed before setContentView, and only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mIsStatusBar = false;
        }
        setContentView(R.layout.activity_sound_change);
        // 安卓 5.0 及以上版本设置状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_toolbar_panel.getLayoutParams();
            params.topMargin = DialogUtils.getStatusBarHeight(this);
        }
        mPreferences_setting.getBoolean("key_is_first_use", true);
        // findById must run before onClickListener: the listeners use the views it looks up, and
        // the seek bars get their starting progress before any listener is attached, so no change
        // callback fires for them.
        findById();
        onClickListener();
        player = MediaPlayerHelper.getInstance(mContext);
        client = new NlsClient();
        // This cached token is only a starting value; the generate click reloads it and checks its
        // expiry before each use.
        aliToken = mPreferences_setting.getString("key_ali_token", "");
    }

    /**
     * 设置试听播放的参数
     */
    private void applyAudioParams() {
        // Maps the settings onto preview playback and needs the bar maxima set in findById. Volume
        // 50 of max 100 gives 0.5; anything under 10 is raised to 0.1, so a preview never plays at
        // zero volume.
        float volumePercent = volume * 1.0f / volumeBar.getMax();
        if (volumePercent <= 0.1f) volumePercent = 0.1f;
        player.setVolume(volumePercent);
        float ratePercent;
        // Speech rate is mapped piecewise around the bar midpoint (500 for max 1000): -500 gives
        // 0.5, 0 gives 0.5 + 500*0.5/500 = 1.0, and 500 gives 1.0 + 500*0.5/500 = 1.5, so speed
        // stays within 0.5..1.5.
        if (speechRate + 500 <= rateBar.getMax()/2) {
            ratePercent = 0.5f + (speechRate + 500)*0.5f/(rateBar.getMax()/2);
        } else {
            ratePercent = 1.0f + (speechRate + 500 - rateBar.getMax()/2)*0.5f/(rateBar.getMax()/2);
        }
        player.setSpeed(ratePercent);
        float pitchPercent;
        // Pitch uses the same lower half but a steeper upper half: -500 gives 0.5, 0 gives 1.0,
        // 250 gives 1.0 + 250*1.0/500 = 1.5, and 500 gives 2.0.
        if (pitch + 500 <= pitchBar.getMax()/2) {
            pitchPercent = 0.5f + (pitch + 500)*0.5f/(pitchBar.getMax()/2);
        } else {
            pitchPercent = 1.0f + (pitch + 500 - pitchBar.getMax()/2)*1.0f/(pitchBar.getMax()/2);
        }
        player.setPitch(pitchPercent);
    }

    /**
     * 显示清空输入框对话框
     */
    private void showClearDialog() {
        // Only the confirm button empties the field; that edit goes through the text watcher,
        // which resets the counter to 0 and clears worksSaved.
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.edit_query_clear)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        inputText.setText("");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示生成完成弹窗
     */
    private void showDoneDialog() {
        // Shown after a successful generation. The positive button switches the main tab host to
        // its works tab when that instance exists; the negative one just closes the dialog and
        // leaves the user here.
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.generate_tips)
                .setPositiveButton(R.string.to_trialling, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (MainTabActivity.getInstance() != null) {
                            MainTabActivity.getInstance().selectWorksTab();
                        }
                    }
                })
                .setNegativeButton(R.string.re_trialling, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示更新版本弹窗
     */
    private void showUpdateDialog() {
        // Shown by the generate click when BaseActivity.mAUse is not 1, in place of starting
        // generation.
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(mContext);
        builder.setMessage("需要更新版本才能继续使用，请去应用市场更新版本")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        try {
                            // Opens this package's store page through a market URI; if starting it
                            // throws, the exception is logged and nothing else happens.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(appIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 实例化控件
     */
    private void findById() {
        // Looks up the views and sets their starting state from the field defaults.
        toolbar_title.setText(R.string.sound_dub);
        gridTab = findViewById(R.id.layout_grid_tab);
        scrollTab = findViewById(R.id.layout_scroll_tab);
        scrollPanel = findViewById(R.id.layout_scroll_panel);

        avatarView = findViewById(R.id.iv_sound_avatar);
        gridTabIcon = findViewById(R.id.iv_grid_tab_icon);
        scrollTabIcon = findViewById(R.id.iv_scroll_tab_icon);
        clearButton = findViewById(R.id.btn_edittext_clear);
        voiceName = findViewById(R.id.tv_sound_name);

        gridTabLabel = findViewById(R.id.tv_grid_tab_label);
        scrollTabLabel = findViewById(R.id.tv_scroll_tab_label);
        countText = findViewById(R.id.tv_sound_input_count);
        countText.setText(mContext.getResources().getString(R.string.input_word, 0));

        volumeValue = findViewById(R.id.tv_sound_change_volume);
        rateValue = findViewById(R.id.tv_sound_change_rate);
        pitchValue = findViewById(R.id.tv_sound_change_dubb);
        previewButton = findViewById(R.id.tv_sound_listen_default);
        resetButton = findViewById(R.id.tv_sound_reshow);

        inputText = findViewById(R.id.et_sound_input);
        voiceGrid = findViewById(R.id.gv_sound_list);
        volumeBar = findViewById(R.id.sb_sound_change_volume);
        rateBar = findViewById(R.id.sb_sound_change_rate);
        pitchBar = findViewById(R.id.sb_sound_change_dubb);

        // The rate and pitch bars run 0..1000 and hold value + 500, so the signed range -500..500
        // fits the non-negative progress; e.g. speechRate 0 puts the thumb at 500.
        volumeBar.setMax(100);
        volumeBar.setProgress(volume);
        volumeValue.setText(String.valueOf(volume));
        rateBar.setMax(1000);
        rateBar.setProgress(500 + speechRate);
        rateValue.setText(String.valueOf(speechRate));
        pitchBar.setMax(1000);
        pitchBar.setProgress(500 + pitch);
        pitchValue.setText(String.valueOf(pitch));

        // The speaker list must exist before the adapter is built; entry 0 is shown as the
        // starting choice, matching selectedVoice = 0.
        initVoices();
        voiceAdapter = new DubPeopleAdapter(mContext, voices);
        voiceGrid.setAdapter(voiceAdapter);
        DubPeopleInfo initChoose = voices.get(0);
        // getResId resolves the speaker's drawable name to a resource id for Glide.
        Glide.with(mContext)
                .load(DialogUtils.getResId(R.drawable.class, initChoose.getPic()))
                .into(avatarView);
        voiceName.setText(initChoose.getName());
    }

    /**
     * 初始化发言人
     */
    private void initVoices() {
        // Builds the fixed list of 34 speakers. List order defines the grid positions that
        // selectedVoice indexes, so reordering entries changes which speaker is the default at
        // index 0.
        voices = new ArrayList<>();
        voices.add(new DubPeopleInfo("小云", "Xiaoyun", "ico_service1", R.raw.xiaoyun, "标准女声"));
        voices.add(new DubPeopleInfo("小刚", "Xiaogang", "ico_service2", R.raw.xiaogang, "标准男声"));
        voices.add(new DubPeopleInfo("小美", "Xiaomei", "ico_service3", R.raw.xiaomei, "甜美女生"));
        voices.add(new DubPeopleInfo("艾硕", "Aishuo", "ico_service4", R.raw.aishuo, "自然男声"));
        voices.add(new DubPeopleInfo("思彤", "Sitong", "ico_service5", R.raw.sitong, "儿童音"));
        voices.add(new DubPeopleInfo("艾彤", "Aitong", "ico_service6", R.raw.aitong, "儿童音"));
        voices.add(new DubPeopleInfo("艾薇", "Aiwei", "ico_service7", R.raw.aiwei, "萝莉女声"));
        voices.add(new DubPeopleInfo("艾宝", "Aibao", "ico_service8", R.raw.aibao, "萝莉女声"));
        voices.add(new DubPeopleInfo("小北", "Xiaobei", "ico_service9", R.raw.xiaobei, "萝莉女声"));
        voices.add(new DubPeopleInfo("艾琪", "Aiqi", "ico_service10", R.raw.aiqi, "温柔女声"));
        voices.add(new DubPeopleInfo("艾诚", "Aicheng", "ico_service11", R.raw.aicheng, "标准男声"));
        voices.add(new DubPeopleInfo("艾佳", "Aijia", "ico_service12", R.raw.aijia, "标准女声"));
        voices.add(new DubPeopleInfo("思琪", "Siqi", "ico_service13", R.raw.siqi, "温柔女声"));
        voices.add(new DubPeopleInfo("思佳", "Sijia", "ico_service14", R.raw.sijia, "标准女声"));
        voices.add(new DubPeopleInfo("思诚", "Sicheng", "ico_service15", R.raw.sicheng, "标准男声"));
        voices.add(new DubPeopleInfo("若兮", "Ruoxi", "ico_service16", R.raw.ruoxi, "温柔女声"));
        voices.add(new DubPeopleInfo("艾达", "Aida", "ico_service17", R.raw.aida, "标准男声"));
        voices.add(new DubPeopleInfo("宁儿", "Ninger", "ico_service18", R.raw.ninger, "标准女声"));
        voices.add(new DubPeopleInfo("瑞琳", "Ruilin", "ico_service19", R.raw.ruilin, "标准女声"));
        voices.add(new DubPeopleInfo("艾夏", "Aixia", "ico_service20", R.raw.aixia, "亲和女声"));
        voices.add(new DubPeopleInfo("艾悦", "Aiyue", "ico_service21", R.raw.aiyue, "温柔女声"));
        voices.add(new DubPeopleInfo("艾雅", "Aiya", "ico_service22", R.raw.aiya, "严厉女声"));
        voices.add(new DubPeopleInfo("艾婧", "Aijing", "ico_service23", R.raw.aijing, "严厉女声"));
        voices.add(new DubPeopleInfo("艾美", "Aimei", "ico_service24", R.raw.aimei, "甜美女声"));
        voices.add(new DubPeopleInfo("思悦", "Siyue", "ico_service25", R.raw.siyue, "温柔女声"));
        voices.add(new DubPeopleInfo("艾娜", "Aina", "ico_service26", R.raw.aina, "浙普女声"));
        voices.add(new DubPeopleInfo("艾雨", "Aiyu", "ico_service27", R.raw.aiyu, "自然女声"));
        voices.add(new DubPeopleInfo("伊娜", "Yina", "ico_service28", R.raw.yina, "浙普女声"));
        voices.add(new DubPeopleInfo("思婧", "Sijing", "ico_service29", R.raw.sijing, "严厉女声"));
        voices.add(new DubPeopleInfo("青青", "Qingqing", "ico_service30", R.raw.qingqing, "台湾话女声"));
        voices.add(new DubPeopleInfo("翠姐", "Cuijie", "ico_service31", R.raw.cuijie, "东北话女声"));
        voices.add(new DubPeopleInfo("姗姗", "Shanshan", "ico_service32", R.raw.shanshan, "粤语女声"));
        voices.add(new DubPeopleInfo("小玥", "Xiaoyue", "ico_service33", R.raw.xiaoyue, "四川话女声"));
        voices.add(new DubPeopleInfo("小泽", "Xiaoze", "ico_service34", R.raw.xiaoze, "湖南话男声"));
    }

    /**
     * 获取阿里云的token
     */
    private void getAliToken() {
        // Requests a fresh speech token from the app server, sending the common parameters plus a
        // millisecond timestamp and the user id.
        long timeStamp = (new Date()).getTime();
        Map<String, String> params = HttpHelper.getCommonParams(mContext);
        params.put("timestamp", "" + timeStamp);
        params.put("userid", "" + mUserId);
        HttpHelper.post(mContext, "SDGetAliToken.ashx", params, new HttpCallback() {
            @Override
            public void onResponse(String jsonObject) {
                // ret stays -999 only when the body cannot be parsed as JSON, which is reported as
                // a request error; a body without a code counts as 1, which is success.
                int ret = -999;
                long expireTime = 0;
                try {
                    JSONObject jsonObj = new JSONObject(jsonObject);
                    ret = jsonObj.optInt("code", 1);
                    JSONObject result = jsonObj.optJSONObject("result");
                    aliToken = result.optString("AliToken");
                    expireTime = result.optLong("ExpireTime");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // On success the token and its expiry are stored for the generate click's
                    // expiry check, and synthesis starts at once with the progress dialog still
                    // showing.
                    if (ret > 0) {
                        SharedPreferences.Editor editor = mPreferences_setting.edit();
                        editor.putString("key_ali_token", aliToken); // 阿里云的token
                        editor.putLong("key_ali_expire_time", expireTime); // 阿里云的token过期时间
                        editor.commit();
                        synthesize();
                    } else if (ret == -999) {
                        // 请求失败
                        ToastUtils.show(R.string.http_error);
                    } else {
                        ToastUtils.show(R.string.generate_fail);
                    }
                    // Any non-success result closes the dialog here, because synthesize() was not
                    // reached.
                    if (ret <= 0) {
                        DialogUtils.dismissProgressDialog(progressDialog, (Activity) mContext);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 控件点击事件的监听
     */
    private void onClickListener() {
        // Generate button. Any playing preview is stopped first, and blank or whitespace-only text
        // is rejected with a toast.
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();
                text = inputText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(R.string.edit_input_tips);
                    return;
                }
                DialogUtils.hideKeyboard(mContext);
                // A work already saved for unchanged input is not generated again; the user is
                // sent to the works tab instead.
                if (worksSaved) {
                    if (MainTabActivity.getInstance() != null) {
                        MainTabActivity.getInstance().selectWorksTab();
                    }
                } else {
                    if (BaseActivity.mAUse != 1) {
                        showUpdateDialog();
                        return;
                    }
                    // The dialog stays up across the token request and synthesis. It is dismissed
                    // from the synthesis callback, or where the token request or start fails.
                    progressDialog = DialogUtils.showProgressDialog(mContext, R.string.generating, false);
                    // A token is fetched when none is cached or the cached one has passed its
                    // expiry (saved in seconds). On success the token request calls synthesize().
                    aliToken = mPreferences_setting.getString("key_ali_token", "");
                    if (TextUtils.isEmpty(aliToken) || System.currentTimeMillis() >= mPreferences_setting.getLong("key_ali_expire_time", 0) * 1000) {
                        getAliToken();
                    } else {
                        synthesize();
                    }
                }
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters of the raw text, so leading and trailing spaces are
                // included even though generation trims them.
                countText.setText(mContext.getResources().getString(R.string.input_word, s.length()));
                // Every text change, including clearing through the dialog, means the saved work
                // no longer matches the input.
                worksSaved = false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field skips the confirmation; whitespace-only input
                // still asks.
                text = inputText.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                DialogUtils.hideKeyboard(mContext);
                showClearDialog();
            }
        });
        gridTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the active tab does nothing. Otherwise this label gets the nav colour
                // and the story_label_little size, the other gets the tips colour and normal size,
                // and the grid is shown with the scroll panel gone.
                if (selectedTab == 0) return;
                selectedTab = 0;
                gridTabLabel.setTextColor(mContext.getResources().getColor(R.color.nav_text));
                scrollTabLabel.setTextColor(mContext.getResources().getColor(R.color.input_tips));
                gridTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.story_label_little));
                scrollTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.story_label_size));
                gridTabIcon.setVisibility(View.VISIBLE);
                scrollTabIcon.setVisibility(View.INVISIBLE);
                voiceGrid.setVisibility(View.VISIBLE);
                scrollPanel.setVisibility(View.GONE);
            }
        });
        scrollTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the grid tab handler: it shows the scroll panel and removes the grid.
                if (selectedTab == 1) return;
                selectedTab = 1;
                gridTabLabel.setTextColor(mContext.getResources().getColor(R.color.input_tips));
                scrollTabLabel.setTextColor(mContext.getResources().getColor(R.color.nav_text));
                gridTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.story_label_size));
                scrollTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.story_label_little));
                gridTabIcon.setVisibility(View.INVISIBLE);
                scrollTabIcon.setVisibility(View.VISIBLE);
                voiceGrid.setVisibility(View.GONE);
                scrollPanel.setVisibility(View.VISIBLE);
            }
        });
        voiceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a different speaker invalidates the saved work; clicking the current one
                // again just replays its preview.
                if (selectedVoice != position) {
                    worksSaved = false;
                }
                selectedVoice = position;
                voiceAdapter.setSelectedPosition(selectedVoice);
                DubPeopleInfo choose = voiceAdapter.getDataList().get(selectedVoice);
                Glide.with(mContext)
                        .load(DialogUtils.getResId(R.drawable.class, choose.getPic()))
                        .into(avatarView);
                voiceName.setText(choose.getName());
                // The parameters are applied before play, so the sample uses the current seek bar
                // values.
                applyAudioParams();
                player.play(choose.getRawResId());
            }
        });
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic setProgress, so the reset button updates these
                // fields, labels and worksSaved through here.
                volume = progress;
                volumeValue.setText(String.valueOf(volume));
                worksSaved = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress 0..1000 back to -500..500; e.g. progress 750 gives 250.
                speechRate = progress - 500;
                rateValue.setText(String.valueOf(speechRate));
                worksSaved = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same offset as the rate bar: progress 200 gives pitch -300.
                pitch = progress - 500;
                pitchValue.setText(String.valueOf(pitch));
                worksSaved = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews the bundled sample of the selected speaker, not the typed text.
                DubPeopleInfo choose = voiceAdapter.getDataList().get(selectedVoice);
                applyAudioParams();
                player.play(choose.getRawResId());
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are reset before the bars move; the bar listeners then refresh the labels
                // and clear worksSaved. A bar already at its default fires no change, but its
                // field and label already match.
                volume = 50;
                speechRate = 0;
                pitch = 0;
                volumeBar.setProgress(volume);
                rateBar.setProgress(speechRate + 500);
                pitchBar.setProgress(pitch + 500);
            }
        });
    }

    // 语音合成回调
    private class SynthesisCallback implements SpeechSynthesizerCallback {
        // tts 实例
        public void setSynthesizer(SpeechSynthesizer synthesizer) {
            // Must be called before start(), because the completion and failure callbacks stop the
            // request through this reference.
            synthesizerRef = new WeakReference<>(synthesizer);
        }

        // 弱引用 tts
        private WeakReference<SpeechSynthesizer> synthesizerRef;

        @Override
        public void onBinaryReceived(byte[] data, int status) {
            // 处理二进制音频流
            try {
                // Each chunk is appended in append mode and the stream closed at once, so the file
                // grows in arrival order; a failed write is logged and that chunk is lost.
                FileOutputStream localOutputStream = new FileOutputStream(filePath, true);
                localOutputStream.write(data);
                localOutputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onSynthesisCompleted(String voice, int status) {
            // The request is stopped before the finished file is read back.
            synthesizerRef.get().stop();
            // 合成任务完成
            try {
                // The file is opened only to read its length; getDuration is in milliseconds, so
                // /1000 gives whole seconds for formatDuration, e.g. 12,800 ms gives 12. If this
                // fails, the work is saved without a length.
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                works.setLength(DialogUtils.formatDuration(mediaPlayer.getDuration() / 1000));
                mediaPlayer.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Saving and setting worksSaved happen on the callback's own thread, before the UI
            // update below.
            works.save();
            worksSaved = true;
            // Views (the works list and the dialogs) are touched only through runOnUiThread, so
            // this callback does not assume it runs on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The works list is updated only when that screen's instance exists.
                    if (WorksActivity.getInstance() != null) {
                        WorksActivity.getInstance().addWork(works);
                    }
                    DialogUtils.dismissProgressDialog(progressDialog, (Activity) mContext);
                    showDoneDialog();
                }
            });
        }

        @Override
        public void onTaskFailed(String voice, int status) {
            // The request is stopped, then the dialog closes with the generic failure toast.
            synthesizerRef.get().stop();
            // 合成任务失败: no work is saved
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissProgressDialog(progressDialog, (Activity) mContext);
                    ToastUtils.show(R.string.generate_fail);
                }
            });
        }

        /**
         * Status, start and channel-close events are received but not acted on.
         */
        @Override
        public void onMetaInfo(String jsonObject, int status) {
            // 收到语音合成状态信息时回调此方法
        }

        @Override
        public void onSynthesisStarted(String voice, int status) {
            // 合成开始时回调此方法
        }

        @Override
        public void onChannelClosed(String jsonObject, int status) {
            // 语音合成通道关闭时回调此方法
        }
    }

    /**
     * 语音合成
     */
    public void synthesize() {
        // 获取系统时间，用来保存试音文件，文件名字
        long currentTime = System.currentTimeMillis();
        // The title is the 14-digit yyyyMMddHHmmss stamp followed by the raw millisecond count, so
        // two requests in the same second still get different file names unless they share a
        // millisecond.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // 调用format格式化器对时间格式化
        String worksTitle = sdf.format(new Date(currentTime)) + currentTime;
        // 保存的file路径
        filePath = FileHelper.getFilePath(AppConstants.AUDIO_DIR, worksTitle + ".mp3");
        // The selected speaker supplies the avatar and name stored with the work and the voice
        // sent to the synthesizer.
        DubPeopleInfo choose = voiceAdapter.getDataList().get(selectedVoice);
        // A new WorksInfo replaces the previous one on each call; only the completion callback
        // saves it.
        works = new WorksInfo();
        works.setWord(text);
        works.setPic(choose.getPic());
        works.setName(choose.getName());
        works.setTime(currentTime);
        works.setFileName(worksTitle);
        works.setFilePath(filePath);
        try {
            // 创建实例、建立连接
            SynthesisCallback callback = new SynthesisCallback();
            // The callback gets the request right after creation and before start(), so its stop()
            // calls have a target.
            synthesizer = client.createSynthesizerRequest(callback);
            callback.setSynthesizer(synthesizer);
            synthesizer.setToken(aliToken);
            synthesizer.setAppkey("YOUR_ALI_APP_KEY");
            // 设置发音人
            synthesizer.setVoice(choose.getVoice());
            // Volume, rate and pitch are sent as the raw field values, 0..100 and -500..500, not
            // the preview's playback factors.
            synthesizer.setVolume(volume);
            synthesizer.setSpeechRate(speechRate);
            synthesizer.setPitchRate(pitch);
            // 设置待合成文本
            synthesizer.setText(text);
            // 16 kHz mp3 output, matching the .mp3 file name chosen above.
            synthesizer.setSampleRate("16000");
            synthesizer.setFormat("mp3");
            int ret = synthesizer.start();
            // A negative return means the request did not start: the dialog is closed, the failure
            // toast shown and the request stopped here.
            if (ret < 0) {
                DialogUtils.dismissProgressDialog(progressDialog, (Activity) mContext);
                ToastUtils.show(R.string.generate_fail);
                synthesizer.stop();
                return;
            }
        } catch (Exception ex) {
            // Any exception while building or starting the request also closes the progress dialog
            // with the failure toast.
            ex.printStackTrace();
            DialogUtils.dismissProgressDialog(progressDialog, (Activity) mContext);
            ToastUtils.show(R.string.generate_fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 re-reads the VIP flag from settings.
        if (requestCode == 100) {
            mIsVip = mPreferences_setting.getBoolean("key_is_vip", false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any preview when the screen leaves the foreground.
        if (player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁 tts 实例
        client.release();
    }

}
