/*
 * Checks the app against the backend at BASE_URL under Robolectric: first-run registration, the
 * session-start token and usage requests, and the advice screens, including rejected and
 * unreadable replies. Each test starts from a reset, drives the screens through clicks and
 * lifecycle calls, and waits for pending requests before asserting. Some tests replace the reply
 * for one api. A returned list of the api names sent shows which requests went out.
 */
package com.cysatra.soundmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatra.soundmaker.R;
import com.cysatra.soundmaker.application.AppConstants;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Before
    public void setUp() throws Exception {
        // The tests rely on a fresh start; for example, firstRun expects no stored id until
        // registration answers.
        TestSupport.reset();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static int storedUserId() {
        // 0 is the default, meaning no id has been stored yet.
        return prefs("xml_userinfo").getInt(AppConstants.KEY_USER_ID, 0);
    }

    /**
     * The app started and registered, on the advice screen that the "my" tab's entry opens.
     */
    private static AdviceActivity openAdvice() throws Exception {
        MainTabActivity main = TestSupport.startApp().get();
        TestSupport.waitFor(() -> storedUserId() != 0);
        main.findViewById(R.id.tab_my).performClick();
        // The my tab's screen is looked up under its tag "my". Its tv_advice click starts
        // AdviceActivity through an intent that Robolectric records rather than launches.
        main.getLocalActivityManager().getActivity("my").findViewById(R.id.tv_advice).performClick();
        // getNextStartedActivity takes that recorded intent, and setup runs the screen through to
        // resumed and visible.
        return Robolectric.buildActivity(AdviceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static AlertDialog submit(AdviceActivity advice, String text) throws Exception {
        ((EditText) advice.findViewById(R.id.et_advice_input)).setText(text);
        ((EditText) advice.findViewById(R.id.et_phone_input)).setText("13800000000");
        advice.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitForRequests();
        // Read only after pending requests are done. It is null when no alert dialog has been
        // shown in the test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The user's advice list, once the backend's reply has been handled.
     */
    private static ListView openMyAdvice(AdviceActivity advice) throws Exception {
        advice.findViewById(R.id.toolbar_tv_right).performClick();
        ActivityController<MyFeedBackActivity> controller = Robolectric.buildActivity(MyFeedBackActivity.class,
                shadowOf(advice).getNextStartedActivity()).create();
        // The list screen is brought up step by step, and its list is read only after the request
        // it sends has been answered.
        controller.start().resume().visible();
        TestSupport.waitForRequests();
        final ListView list = controller.get().findViewById(R.id.lv_message);
        return list;
    }

    @Test
    public void firstRunRegistersAndScreensTakeTheIdOnResume() throws Exception {
        MainTabActivity main = TestSupport.startApp().get();
        BaseActivity dub = (BaseActivity) main.getLocalActivityManager().getActivity("dub");
        // Right after start, the dub screen has no id yet, because registration is still waiting
        // for its reply.
        assertEquals(0, dub.mUserId);
        TestSupport.waitFor(() -> storedUserId() != 0);
        // Switching away and back resumes the dub screen, which then reads the stored id.
        main.findViewById(R.id.tab_works).performClick();
        main.findViewById(R.id.tab_dub).performClick();
        assertEquals(storedUserId(), dub.mUserId);
    }

    @Test
    public void aStoredIdSendsNoRegistration() throws Exception {
        // commit writes synchronously, so the id is there before the app starts.
        prefs("xml_userinfo").edit().putInt(AppConstants.KEY_USER_ID, 4242).commit();
        List<String> sent = TestSupport.interceptRequests(null, null);
        TestSupport.startApp();
        TestSupport.waitForRequests();
        assertFalse(sent.contains("SDRegister.ashx"));
        assertEquals(4242, storedUserId());
    }

    @Test
    public void aRejectedRegistrationStoresNoId() throws Exception {
        // A reply with code -1 is a refusal, so nothing may be stored.
        TestSupport.interceptRequests("SDRegister.ashx", "{\"code\":-1,\"des\":\"令牌无效\"}");
        TestSupport.startApp();
        TestSupport.waitForRequests();
        assertEquals(0, storedUserId());
    }

    @Test
    public void sessionStartFetchesTokenAndUsageOncePerForegroundSession() throws Exception {
        List<String> sent = TestSupport.interceptRequests(null, null);
        ActivityController<MainTabActivity> app = TestSupport.startApp();
        TestSupport.waitForRequests();
        String token = prefs("xml_setting").getString("key_ali_token", "");
        assertNotEquals("", token);
        // The expiry is stored in seconds, hence the comparison with milliseconds divided by 1000.
        assertTrue(prefs("xml_setting").getLong("key_ali_expire_time", 0) > System.currentTimeMillis() / 1000);
        assertEquals(1, BaseActivity.mAUse);

        // Tab switches within one foreground session must send no requests.
        sent.clear();
        app.get().findViewById(R.id.tab_works).performClick();
        app.get().findViewById(R.id.tab_my).performClick();
        TestSupport.waitForRequests();
        assertEquals(Collections.emptyList(), sent);

        // Back from the background: usage is asked again, the token only once it has expired.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // A cached importance makes the process look as if it is in the background, so the stop
        // that follows counts as leaving the foreground.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(background));
        app.pause().stop().restart().resume();
        TestSupport.waitForRequests();
        // Only the usage request goes out, and the token is kept because it has not expired.
        assertEquals(Collections.singletonList("SDAuse.ashx"), sent);
        assertEquals(token, prefs("xml_setting").getString("key_ali_token", ""));

        // An expiry one second in the past forces a new token on the next return.
        prefs("xml_setting").edit().putLong("key_ali_expire_time", System.currentTimeMillis() / 1000 - 1).commit();
        sent.clear();
        app.pause().stop().restart().resume();
        TestSupport.waitForRequests();
        assertNotEquals(token, prefs("xml_setting").getString("key_ali_token", ""));
    }

    @Test
    public void adviceIsSentAndItsAnswerClosesTheScreen() throws Exception {
        AdviceActivity advice = openAdvice();
        TextView submit = advice.findViewById(R.id.tv_submit);
        EditText input = advice.findViewById(R.id.et_advice_input);
        // Submit is enabled only while the advice field holds text.
        assertFalse(submit.isEnabled());
        input.setText("声音很自然");
        assertTrue(submit.isEnabled());
        input.setText("");
        assertFalse(submit.isEnabled());

        AlertDialog dialog = submit(advice, "声音很自然");
        assertEquals("感谢您的反馈，我们会尽快处理", shadowOf(dialog).getMessage().toString());
        // idleMainLooper runs what the button click posted, so the screen has finished by the next
        // assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(advice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(advice).getResultCode());
    }

    @Test
    public void adviceErrorsShowAsToasts() throws Exception {
        AdviceActivity advice = openAdvice();
        // Whitespace-only advice is refused with a toast, and no dialog is shown.
        assertEquals(null, submit(advice, "   "));
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        // With the backend stopped, the failed request ends in the network error toast, and still
        // no dialog.
        TestSupport.stopBackend();
        assertEquals(null, submit(advice, "声音很自然"));
        assertEquals(advice.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myAdviceListsTheUsersEntries() throws Exception {
        AdviceActivity advice = openAdvice();
        // A newly registered user has no entries yet.
        assertEquals(0, openMyAdvice(advice).getCount());

        submit(advice, "希望多些方言");
        ListView list = openMyAdvice(advice);
        assertEquals(1, list.getCount());
        // getView with a null row inflates a fresh one, so the first entry's content is read
        // straight from the adapter.
        TextView content = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_msg_content);
        assertEquals("希望多些方言", content.getText().toString());
    }

    @Test
    public void aReplyThatIsNoJsonIsANetworkError() throws Exception {
        AdviceActivity advice = openAdvice();
        // An HTML body is a reply that is no JSON: the list stays empty and the network error
        // toast shows.
        TestSupport.interceptRequests("SDGetMyAdvice.ashx", "<html>502 Bad Gateway</html>");
        assertEquals(0, openMyAdvice(advice).getCount());
        assertEquals(advice.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
