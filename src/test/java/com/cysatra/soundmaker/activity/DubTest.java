/*
 * Robolectric tests of the dub tab, the SoundChangeActivity hosted under the tag "dub" in
 * MainTabActivity. Each test resets shared state through TestSupport, starts the app and waits for
 * its startup requests, then drives the screen by clicks. It checks the results in text views,
 * dialogs, toasts, the LitePal table of WorksInfo and the media player helper. Synthesis and
 * replies finish on other threads, so each test polls with TestSupport.waitFor, which keeps
 * running the main looper until the expected dialog or toast appears.
 */
package com.cysatra.soundmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackendServer;

import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.bean.WorksInfo;
import com.cysatra.soundmaker.utils.MediaPlayerHelper;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DubTest {

    /**
     * The tab host; set by startApp, so it is null in a test until startApp runs.
     */
    private MainTabActivity main;

    /**
     * The dub tab's activity, looked up by its tag in the host's LocalActivityManager; valid only
     * after startApp.
     */
    private SoundChangeActivity dub;

    @Before
    public void setUp() throws Exception {
        // Runs before any app start, so the backend is listening and no session, tab screen or
        // player duration is left over from an earlier test.
        TestSupport.reset();
    }

    /**
     * The app started, its session requests answered, on the dub tab.
     */
    private void startApp() throws Exception {
        main = TestSupport.startApp().get();
        // Without this wait, a test could act before the session's startup requests are answered,
        // and the token fetched at start would be missing.
        TestSupport.waitForRequests();
        dub = (SoundChangeActivity) main.getLocalActivityManager().getActivity("dub");
    }

    /**
     * EditText is a TextView, so this also reads the input field, as the clear check does.
     */
    private String text(int id) {
        return ((TextView) dub.findViewById(id)).getText().toString();
    }

    private void generate(String text) {
        ((EditText) dub.findViewById(R.id.et_sound_input)).setText(text);
        // Pressing the toolbar's right icon is how the tests start generation.
        dub.findViewById(R.id.toolbar_iv_right).performClick();
    }

    private static CharSequence latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The null check comes first, so a test that has shown no alert gets null instead of an
        // exception, and equals comparisons against it are simply false.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
    }

    @Test
    public void voicesAreChosenPreviewedAndTuned() throws Exception {
        startApp();
        GridView grid = dub.findViewById(R.id.gv_sound_list);
        assertEquals(34, grid.getAdapter().getCount());

        dub.findViewById(R.id.layout_scroll_tab).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, dub.findViewById(R.id.layout_scroll_panel).getVisibility());
        ((SeekBar) dub.findViewById(R.id.sb_sound_change_volume)).setProgress(80);
        ((SeekBar) dub.findViewById(R.id.sb_sound_change_rate)).setProgress(700);
        ((SeekBar) dub.findViewById(R.id.sb_sound_change_dubb)).setProgress(300);
        // Progress maps to these labels as follows: volume shows as is (80 gives 80), while rate
        // and pitch show progress minus 500 (700 gives 200, 300 gives -200).
        assertEquals("80 200 -200", text(R.id.tv_sound_change_volume) + " " + text(R.id.tv_sound_change_rate)
                + " " + text(R.id.tv_sound_change_dubb));
        dub.findViewById(R.id.layout_grid_tab).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());

        // Picking position 2 names that voice, marks only its cell as selected and starts a
        // preview.
        grid.performItemClick(null, 2, 2);
        assertEquals("小美", text(R.id.tv_sound_name));
        assertTrue(grid.getAdapter().getView(2, null, grid).isSelected());
        assertFalse(grid.getAdapter().getView(0, null, grid).isSelected());
        MediaPlayerHelper player = MediaPlayerHelper.getInstance(dub);
        assertTrue(player.isPlaying());
        // The player helper keeps its MediaPlayer in a private field, so reflection is used to
        // reach it; a left volume of 0.8 is the volume of 80 divided by 100.
        MediaPlayer playing = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(0.8f, shadowOf(playing).getLeftVolume(), 0.001f);

        player.stop();
        dub.findViewById(R.id.tv_sound_listen_default).performClick();
        assertTrue(player.isPlaying());

        // Resetting returns the sliders to volume 50, rate 0 and pitch 0, the same labels as
        // progress 500 on the two signed bars.
        dub.findViewById(R.id.tv_sound_reshow).performClick();
        assertEquals("50 0 0", text(R.id.tv_sound_change_volume) + " " + text(R.id.tv_sound_change_rate)
                + " " + text(R.id.tv_sound_change_dubb));

        ((EditText) dub.findViewById(R.id.et_sound_input)).setText("你好");
        assertEquals(dub.getString(R.string.input_word, 2), text(R.id.tv_sound_input_count));
        dub.findViewById(R.id.btn_edittext_clear).performClick();
        assertEquals(dub.getString(R.string.edit_query_clear), latestDialogMessage());
        // Clearing needs the confirmation; idling the main looper then runs the posted click
        // handling.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", text(R.id.et_sound_input));
    }

    @Test
    public void generateSavesAWorkThatTheWorksTabShowsOnTop() throws Exception {
        startApp();
        WorksActivity works = (WorksActivity) main.getLocalActivityManager().getActivity("works");
        // Started after startApp, so it records only requests sent during generation, and with api
        // null it fakes no reply.
        List<String> sent = TestSupport.interceptRequests(null, null);
        generate("你好，世界");
        // The tips dialog appears once synthesis has finished.
        TestSupport.waitFor(() -> dub.getString(R.string.generate_tips).equals(latestDialogMessage()));
        // The token the session start fetched serves.
        assertEquals(Collections.emptyList(), sent);

        List<WorksInfo> saved = LitePal.order("id desc").find(WorksInfo.class);
        assertEquals(1, saved.size());
        WorksInfo work = saved.get(0);
        // "00:01" follows from the 1000 ms duration that reset gives every media file.
        assertEquals("你好，世界 小云 ico_service1 00:01", work.getWord() + " " + work.getName() + " "
                + work.getPic() + " " + work.getLength());
        assertTrue(work.getFilePath().endsWith(work.getFileName() + ".mp3"));
        assertTrue(new File(work.getFilePath()).length() > 44);
        ListView list = works.findViewById(R.id.lv_works);
        assertEquals(work.getID(), ((WorksInfo) list.getAdapter().getItem(0)).getID());

        // The positive button of the tips dialog moves to the works tab.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("works", main.getTabHost().getCurrentTabTag());

        main.findViewById(R.id.tab_dub).performClick();
        dub.findViewById(R.id.toolbar_iv_right).performClick();
        assertEquals("works", main.getTabHost().getCurrentTabTag());
        assertEquals(1, LitePal.order("id desc").find(WorksInfo.class).size());
    }

    @Test
    public void generateNeedsTextAndAUsableVersion() throws Exception {
        // With the minimum raised, the version check made at start is refused. The finally
        // restores the static value even if startup throws, since later tests share it.
        BackendServer.minVersion = 2;
        try {
            startApp();
        } finally {
            BackendServer.minVersion = 1;
        }
        // Blank text is rejected with a toast before the version check is reached.
        generate("  ");
        assertEquals(dub.getString(R.string.edit_input_tips), ShadowToast.getTextOfLatestToast());
        generate("你好");
        assertEquals("需要更新版本才能继续使用，请去应用市场更新版本", latestDialogMessage());
    }

    @Test
    public void aFailedSynthesisSavesNothing() throws Exception {
        startApp();
        // A new char[301] is all '\0'; replacing it gives 301 copies of one character, one more
        // than the synthesizer's 300-character limit, so onTaskFailed fires.
        generate(new String(new char[301]).replace('\0', '字'));
        TestSupport.waitFor(() -> dub.getString(R.string.generate_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After a failure the progress dialog must also be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, LitePal.order("id desc").find(WorksInfo.class).size());
    }

    @Test
    public void anExpiredTokenIsNotReused() throws Exception {
        // The stored expiry of 1 is long past, and it is written before startup, so the session
        // cannot reuse "old".
        RuntimeEnvironment.getApplication().getSharedPreferences("xml_setting", Context.MODE_PRIVATE).edit()
                .putString("key_ali_token", "old").putLong("key_ali_expire_time", 1).commit();
        // Replying {"code":0} with no result makes the token refresh fail.
        TestSupport.interceptRequests("SDGetAliToken.ashx", "{\"code\":0}");
        startApp();
        generate("你好");
        TestSupport.waitForRequests();
        assertEquals(dub.getString(R.string.generate_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, LitePal.order("id desc").find(WorksInfo.class).size());
    }

    @Test
    public void aFailedTokenRequestClosesTheProgress() throws Exception {
        startApp();
        // Written after startup, this expiry turns the freshly fetched token into an expired one,
        // so generation must request a new one.
        dub.getSharedPreferences("xml_setting", Context.MODE_PRIVATE).edit().putLong("key_ali_expire_time", 1).commit();
        // The backend's field is set back to null here, so the next reset starts the backend
        // again.
        TestSupport.stopBackend();
        generate("你好");
        TestSupport.waitForRequests();
        assertEquals(dub.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
