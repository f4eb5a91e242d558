package com.cysatra.soundmaker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import backend.BackendServer;

import com.cysatra.soundmaker.application.AppConstants;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the backend stand-in, the app started as the host starts it, and waiting
 * for replies. The empty shadows let the framework's own tab code create each tab's screen.
 */
public final class TestSupport {

    private static HttpServer backend;

    /**
     * A new process: the backend stand-in listening where the app's setting points, no session
     * started, no screen left from an earlier test, and media that plays for a second.
     */
    public static void reset() throws Exception {
        if (backend == null) {
            try {
                backend = BackendServer.start();
            } catch (BindException e) {
                // The README's backend command is already listening there.
            }
        }
        AppConstants.sessionStarted = false;
        BaseActivity.mAUse = 0;
        ReflectionHelpers.setStaticField(WorksActivity.class, "sInstance", null);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static void stopBackend() {
        backend.stop(0);
        backend = null;
    }

    public static ActivityController<MainTabActivity> startApp() {
        return Robolectric.buildActivity(MainTabActivity.class).setup();
    }

    /**
     * Records the api of each request the app sends from now on; one for api gets body as its
     * reply instead of going out (api null: none).
     */
    public static List<String> interceptRequests(final String api, final String body) {
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            String name = chain.request().url().pathSegments().get(0);
            sent.add(name);
            if (!name.equals(api)) {
                return chain.proceed(chain.request());
            }
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK").body(ResponseBody.create(body, MediaType.get("text/html"))).build();
        }).build());
        return sent;
    }

    /**
     * Waits until every request sent has been answered and its reply handled.
     */
    public static void waitForRequests() throws Exception {
        final OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
    }

    /**
     * Runs the main looper until condition holds, for replies and work done on other threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    // ActivityThread.performLaunchActivity (API 34+) asks this with a null system context.
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
