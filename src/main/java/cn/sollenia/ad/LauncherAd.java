/*
 * Shows the splash ad on the start screen and reports once, through OnListener, when the app may
 * move on. load builds a splash request and shows it in the activity's adContainerLayout. On a
 * load failure it retries after one second, up to three attempts, and then finishes. Closing the
 * ad also finishes. setOnListener must be called before load, since load does nothing without a
 * listener.
 */
package cn.sollenia.ad;

import android.os.Handler;

import cn.sollenia.ui.start.StartActivity;

import com.hzsv.openads.SVAdsSdkSplash;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.listener.SVOnAdsSdkSplashListener;
import com.hzsv.openads.req.SVSplashAdRequest;

public class LauncherAd {

    private OnListener onListener;
    /**
     * Counts attempts across retries. Example: if attempts 1, 2 and 3 all fail, the fourth load
     * call sees 3 and finishes instead of loading.
     */
    private int tryCount = 0;
    /**
     * Queues the delayed retries; destroy clears its queue.
     */
    private final Handler tryHandler = new Handler();
    private SVAdsSdkSplash adSdkSplash;

    private StartActivity activity;

    public LauncherAd(StartActivity activity) {
        this.activity = activity;
    }

    public void load() {
        // Also stops retries after destroy or finish, since both clear the listener.
        if (onListener == null)
            return;
        if (tryCount >= 3) {
            onFinish();
            return;
        }
        tryCount += 1;
        SVSplashAdRequest request = new SVSplashAdRequest(AdConfig.getInstance().splashAdId(), null, null);
        request.setDisableAutoHideAd(true);
        // Each retry builds a fresh splash object, so the previous one is destroyed first.
        if (adSdkSplash != null) {
            adSdkSplash.destroy();
        }
        adSdkSplash = new SVAdsSdkSplash(activity, request, new SVOnAdsSdkSplashListener() {
            @Override
            public void onSplashAdSuccessPresent() {

            }

            @Override
            public void onSplashAdClicked() {
            }

            @Override
            public void onSplashClosed() {
                onFinish();
            }

            @Override
            public void onSplashAdFailToLoad(SVAdError code, String msg) {
                tryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                }, 1000);
            }

            @Override
            public void onSplashAdSuccessLoad(String placementId) {

            }

        });
        adSdkSplash.loadAndShow(activity.adContainerLayout);
    }

    public void destroy() {
        // Clearing the listener makes any retry that still runs return at once and keeps onFinish
        // from reporting.
        onListener = null;
        if (adSdkSplash != null) {
            adSdkSplash.destroy();
        }
        tryHandler.removeCallbacksAndMessages(null);
    }

    private void onFinish() {
        // Nulling the listener after the call means the start screen is told only once, even if a
        // close and the retry limit both occur.
        if (onListener != null) {
            onListener.onFinish();
            onListener = null;
        }
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {
        void onFinish();
    }

}
