/*
 * Lists saved audio works from the LitePal store, newest first, and lets the user play, delete,
 * share or copy the text of each one. findById loads the rows and hands them to WorksAdapter.
 * Later handlers read and change items through adapter.getData(), so the adapter's list is the
 * working copy. Each item action first records its index in selectedPosition, and togglePlay,
 * confirmDelete, copyWord and the popup's delete action read it back. The empty layout and the
 * clear button are switched to opposite visibility whenever rows are added or removed, and a
 * static instance lets other screens call addWork.
 */
package com.cysatra.soundmaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.adapter.WorksAdapter;
import com.cysatra.soundmaker.adapter.base.AdapterCallbacks;
import com.cysatra.soundmaker.application.AppConstants;
import com.cysatra.soundmaker.bean.WorksInfo;
import com.cysatra.soundmaker.utils.DialogUtils;
import com.cysatra.soundmaker.utils.MediaPlayerHelper;
import com.cysatra.soundmaker.view.popup.OptionsPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class WorksActivity extends BaseActivity {
    /**
     * Rows loaded in findById; confirmClearAll walks this list when it deletes every work.
     */
    private List<WorksInfo> worksList;
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private MediaPlayerHelper player;
    private WorksAdapter adapter;
    /**
     * Index into adapter.getData() of the row last tapped, long-pressed or opened in the popup;
     * methods read it instead of taking a position parameter.
     */
    private int selectedPosition;
    private OptionsPopupWindow optionsPopup;
    /**
     * Set in onCreate and never cleared here, so getInstance returns the most recently created
     * instance, or null before any onCreate has run.
     */
    private static WorksActivity sInstance;

    /**
     * Binds the views and loads all WorksInfo rows ordered by id descending, so index 0 is the
     * newest. A null or empty result is replaced with an empty ArrayList, so the adapter never
     * receives null and the empty state is shown.
     */
    private void findById() {
        toolbar_title.setText(R.string.works);
        toolbar_tv_right.setText(R.string.text_clear);
        listView = findViewById(R.id.lv_works);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty_word);
        emptyText.setText(R.string.no_word_nohint);
        worksList = LitePal.order("id desc").find(WorksInfo.class);
        if (worksList == null || worksList.size() == 0) {
            worksList = new ArrayList<>();
            emptyLayout.setVisibility(View.VISIBLE);
            toolbar_tv_right.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            toolbar_tv_right.setVisibility(View.VISIBLE);
        }
        adapter = new WorksAdapter(mContext, worksList);
        listView.setAdapter(adapter);
    }

    public static WorksActivity getInstance() {
        return sInstance;
    }

    /**
     * Plays or stops the work at selectedPosition. The player is reset and started on the item's
     * file first. If the item was already flagged as playing, it is then stopped and unflagged;
     * otherwise every item is unflagged and only this one is set, so at most one row shows as
     * playing. The refresh makes the row icons match the flags.
     */
    private void togglePlay() {
        WorksInfo info = adapter.getData().get(selectedPosition);
        player.reset();
        player.play(info.getFilePath());
        if (info.isPlaying()) {
            info.setPlaying(false);
            player.stop();
        } else {
            for (WorksInfo workInfo : adapter.getData()) {
                workInfo.setPlaying(false);
            }
            info.setPlaying(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void onClickListener() {
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearAll();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                togglePlay();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                confirmDelete();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        // When playback finishes on its own, all playing flags are cleared so no row is left
        // showing a playing state.
        player.setOnMediaPlayerListener(new MediaPlayerHelper.OnMediaPlayerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                for (WorksInfo workInfo : adapter.getData()) {
                    workInfo.setPlaying(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemButtonClickListener(R.id.iv_option, new AdapterCallbacks.OnItemButtonClickListener() {
            @Override
            public void onItemButtonClick(View view, final View anchorView, Integer position, Object bean) {
                // The row is captured as final for this popup, and the delete and share branches
                // use it. The play and copy branches read selectedPosition again.
                selectedPosition = position;
                final WorksInfo info = adapter.getData().get(selectedPosition);
                optionsPopup = new OptionsPopupWindow(MainTabActivity.getInstance(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed first, so it closes whichever button was pressed.
                        if (optionsPopup != null)
                            optionsPopup.dismiss();
                        switch (v.getId()) {
                            case R.id.btn_delete:
                                // The database row is removed first, then the audio file on disk,
                                // then the adapter entry at selectedPosition.
                                info.delete();
                                File file = new File(info.getFilePath());
                                file.delete();
                                adapter.removeItem(selectedPosition);
                                // Once the last row is gone, the empty layout is shown and the
                                // clear-all button hidden.
                                if (adapter.getCount() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    toolbar_tv_right.setVisibility(View.GONE);
                                }
                                break;
                            case R.id.btn_share:
                            case R.id.btn_qq_chat:
                            case R.id.btn_wechat: {
                                // QQ and WeChat buttons target that app directly; the plain share button does not
                                String packageName = "";
                                String className;
                                if (v.getId() == R.id.btn_qq_chat) {
                                    packageName = "com.tencent.mobileqq";
                                    className = "com.tencent.mobileqq.activity.JumpActivity";
                                } else if (v.getId() == R.id.btn_wechat) {
                                    packageName = "com.tencent.mm";
                                    className = "com.tencent.mm.ui.tools.ShareImgUI";
                                } else {
                                    className = "";
                                }
                                shareFile(new File(info.getFilePath()), packageName, className);
                                break;
                            }
                            case R.id.btn_play:
                                togglePlay();
                                break;
                            case R.id.btn_copy:
                                copyWord();
                                break;
                        }
                    }
                });
                optionsPopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    private void shareFile(File file, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            if (DialogUtils.isAppInstalled(mContext, packageName))
                intent.setComponent(new ComponentName(packageName, className));
        }
        intent.setType("audio/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = mContext.getPackageName() + ".fileprovider";
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, authority, file));
        } else
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share_to)));
    }

    /**
     * Asks before deleting every work. On OK, each row is deleted from the database and its file
     * from disk. The list is then emptied, handed back to the adapter, and the empty state is
     * shown. Cancel only closes the dialog.
     */
    private void confirmClearAll() {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_clear_works)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        for (WorksInfo info : worksList) {
                            info.delete();
                            File file = new File(info.getFilePath());
                            file.delete();
                        }
                        worksList.clear();
                        adapter.setData(worksList);
                        emptyLayout.setVisibility(View.VISIBLE);
                        toolbar_tv_right.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks before deleting one work. The item is looked up from selectedPosition when OK is
     * pressed, not when the dialog opens.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_confirm_to_delete)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                        WorksInfo info = adapter.getData().get(
                                selectedPosition);
                        info.delete();
                        File file = new File(info.getFilePath());
                        file.delete();
                        adapter.removeItem(selectedPosition);
                        if (adapter.getCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            toolbar_tv_right.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the work's text in a dialog. The copy button puts that text on the system clipboard as
     * plain text under the label "Label".
     */
    private void copyWord() {
        final WorksInfo info = adapter.getData().get(selectedPosition);
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(mContext);
        builder.setMessage(info.getWord())
                .setPositiveButton(R.string.dialog_copy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", info.getWord()));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Inserts a newly saved work at index 0, which keeps the newest-first order from findById, and
     * turns off the empty state. The adapter only exists after findById has run in onCreate.
     */
    public void addWork(WorksInfo info) {
        adapter.addItem(0, info);
        emptyLayout.setVisibility(View.GONE);
        toolbar_tv_right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Lollipop, the status-bar flag is turned off. From Lollipop on, the toolbar panel
        // instead gets a top margin equal to the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            mIsStatusBar = false;
        setContentView(R.layout.activity_commen_listview);
        sInstance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_toolbar_panel
                    .getLayoutParams();
            layoutParams.topMargin = DialogUtils.getStatusBarHeight(this);
        }
        // The player must exist before onClickListener registers its completion listener on it.
        player = MediaPlayerHelper.getInstance(mContext);
        // findById must run before onClickListener, because the listeners attach to listView,
        // adapter and the toolbar button that findById sets up.
        findById();
        onClickListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the screen stops while audio is playing, playback is stopped and every flag
        // cleared, so the rows show idle when the user returns.
        if (player.isPlaying()) {
            player.stop();
            for (WorksInfo workInfo : adapter.getData())
                workInfo.setPlaying(false);
            adapter.notifyDataSetChanged();
        }
    }
}
