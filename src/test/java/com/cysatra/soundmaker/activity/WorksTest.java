/*
 * Robolectric tests of the works tab, the WorksActivity under the tag "works". Each test saves
 * WorksInfo rows and small files straight through LitePal, then opens the app on that tab and
 * works the list. It checks the list through its adapter and visible children, and follows popups,
 * dialogs, the clipboard and started intents through Robolectric shadows. Playback ends after the
 * one second that TestSupport.reset gives every media file, which the looper-timing test relies
 * on.
 */
package com.cysatra.soundmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.application.AppConstants;
import com.cysatra.soundmaker.bean.WorksInfo;
import com.cysatra.soundmaker.utils.FileHelper;
import com.cysatra.soundmaker.utils.MediaPlayerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    private WorksActivity works;

    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * The list orders works by time, and the file path is built from the word, so two works with
     * the same word would share one file. The 64 zero bytes only make the file exist.
     */
    private static WorksInfo saveWork(String word, long time) throws Exception {
        WorksInfo work = new WorksInfo();
        work.setWord(word);
        work.setName("小云");
        work.setPic("ico_service1");
        work.setTime(time);
        work.setLength("00:01");
        work.setFileName(word);
        // The name ends in .mp3, matching the names of generated works.
        work.setFilePath(FileHelper.getFilePath(AppConstants.AUDIO_DIR, word + ".mp3"));
        try (FileOutputStream out = new FileOutputStream(work.getFilePath())) {
            out.write(new byte[64]);
        }
        work.save();
        return work;
    }

    /**
     * The app started and on its works tab.
     */
    private void openWorks() {
        // Each call builds a new host, so rows saved after an earlier call show up.
        MainTabActivity main = TestSupport.startApp().get();
        main.findViewById(R.id.tab_works).performClick();
        works = (WorksActivity) main.getLocalActivityManager().getActivity("works");
        list = works.findViewById(R.id.lv_works);
        // Idling runs work posted while the tab opened, so the list is filled before the test
        // reads it.
        ShadowLooper.idleMainLooper();
    }

    private WorksInfo item(int position) {
        return (WorksInfo) list.getAdapter().getItem(position);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * getChildAt counts visible rows, so the position equals the adapter position only while the
     * list is not scrolled, which holds for these two-row lists.
     */
    private void option(int position, int buttonId) {
        list.getChildAt(position).findViewById(R.id.iv_option).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(buttonId).performClick();
        // Every option must close its popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void worksAreListedNewestFirstOrTheEmptyViewShows() throws Exception {
        openWorks();
        // With no works, the empty view shows and the clear-all button stays hidden.
        assertEquals(View.VISIBLE, works.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, works.findViewById(R.id.toolbar_tv_right).getVisibility());

        // The later time, 2000, puts the second work at index 0.
        saveWork("早", 1000);
        saveWork("晚", 2000);
        openWorks();
        assertEquals(2, list.getCount());
        assertEquals("晚", item(0).getWord());
        assertEquals(View.GONE, works.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.VISIBLE, works.findViewById(R.id.toolbar_tv_right).getVisibility());
    }

    @Test
    public void aTapPlaysOneRowAtATimeUntilItEnds() throws Exception {
        saveWork("早", 1000);
        saveWork("晚", 2000);
        openWorks();
        MediaPlayerHelper player = MediaPlayerHelper.getInstance(works);
        list.performItemClick(null, 0, 0);
        assertTrue(item(0).isPlaying() && player.isPlaying());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_works_playing).getVisibility());
        // Tapping another row moves playback to it, and tapping the playing row again stops it.
        list.performItemClick(null, 1, 1);
        assertTrue(!item(0).isPlaying() && item(1).isPlaying());
        list.performItemClick(null, 1, 1);
        assertFalse(item(1).isPlaying() || player.isPlaying());

        list.performItemClick(null, 0, 0);
        // Idling 1100 ms passes the 1000 ms duration, so completion fires and the row's playing
        // flag is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(item(0).isPlaying() || player.isPlaying());
    }

    @Test
    public void theOptionsPlayCopyShareAndDelete() throws Exception {
        WorksInfo early = saveWork("早", 1000);
        saveWork("晚", 2000);
        openWorks();
        // Row 1 is the earlier work, "早".
        option(1, R.id.btn_play);
        assertTrue(item(1).isPlaying());

        option(1, R.id.btn_copy);
        AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("早", shadowOf(copy).getMessage().toString());
        // The copy dialog shows the word, and confirming it puts that word on the clipboard.
        confirm();
        ClipboardManager clipboard = (ClipboardManager) works.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("早", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        option(1, R.id.btn_share);
        // The started activity is a chooser, so the share intent itself is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // No component means any app that takes audio may receive the share, and the audio is
        // passed as a FileProvider URI.
        assertNull(share.getComponent());
        Uri audio = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cysatra.soundmaker.fileprovider", audio.getAuthority());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering this package makes it appear installed, so this option targets that app's
        // activity directly.
        shadowOf(works.getPackageManager()).installPackage(qq);
        option(1, R.id.btn_qq_chat);
        share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"),
                share.getComponent());

        // Deleting from the popup asks nothing, and removes the row, its database entry and its
        // file.
        option(1, R.id.btn_delete);
        assertEquals(1, list.getCount());
        assertEquals(1, LitePal.order("id desc").find(WorksInfo.class).size());
        assertFalse(new File(early.getFilePath()).exists());
    }

    @Test
    public void aLongPressOrTheClearButtonAsksThenDeletes() throws Exception {
        WorksInfo early = saveWork("早", 1000);
        WorksInfo late = saveWork("晚", 2000);
        openWorks();
        // The long-press listener is called directly on row 0, the later work.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(works.getString(R.string.dialog_confirm_to_delete),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals("早", item(0).getWord());
        assertFalse(new File(late.getFilePath()).exists());

        // Clearing all after confirming empties the list, the table and the files, and brings back
        // the empty view.
        works.findViewById(R.id.toolbar_tv_right).performClick();
        confirm();
        assertEquals(0, list.getCount());
        assertEquals(0, LitePal.order("id desc").find(WorksInfo.class).size());
        assertFalse(new File(early.getFilePath()).exists());
        assertEquals(View.VISIBLE, works.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, works.findViewById(R.id.toolbar_tv_right).getVisibility());
    }
}
