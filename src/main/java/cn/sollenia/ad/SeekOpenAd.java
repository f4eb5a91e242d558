/*
 * Shows an interstitial ad on the search screen and tells the screen once, through OnListener,
 * when it can continue. load builds the request with AdConfig.interstitialAdId and shows the ad as
 * soon as it loads. A load error or play error calls onFinish. Closing the ad does not call
 * onFinish, so the listener hears only about errors. destroy clears the listener and releases the
 * SDK object.
 */
package cn.sollenia.ad;

import cn.sollenia.ui.seek.SeekActivity;

import com.hzsv.openads.SVAdsSdkInterstitial;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.listener.SVOnAdsSdkInterstitialListener;
import com.hzsv.openads.req.SVInterstitialAdRequest;

/**
 * 搜索页面的插屏广告
 */
public class SeekOpenAd {

    private OnListener listener;
    private SeekActivity activity;

    private SVAdsSdkInterstitial interstitialAd;

    public SeekOpenAd(SeekActivity activity) {
        this.activity = activity;
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public void load() {
        SVInterstitialAdRequest request = new SVInterstitialAdRequest(AdConfig.getInstance().interstitialAdId(), null, null);
        SVOnAdsSdkInterstitialListener adListener = new SVOnAdsSdkInterstitialListener() {

            @Override
            public void onInterstitialAdPlayStart() {

            }

            @Override
            public void onInterstitialAdPlayEnd() {

            }

            @Override
            public void onInterstitialAdPlayError(SVAdError errorCode, String error) {
                onFinish();
            }

            @Override
            public void onInterstitialAdLoadSuccess(String mediaId) {
                // Skips showing when the activity's fragment manager is already destroyed, since
                // the ad would need a live activity.
                if (activity.getSupportFragmentManager().isDestroyed())
                    return;
                interstitialAd.show(activity, null);
            }

            @Override
            public void onInterstitialAdLoadError(SVAdError errorCode, String error) {
                onFinish();
            }

            @Override
            public void onInterstitialAdClosed() {

            }

            @Override
            public void onInterstitialAdClicked() {

            }

        };
        // The field is set before loadAd, so the success callback can call show on it.
        interstitialAd = new SVAdsSdkInterstitial(activity, request, adListener);
        interstitialAd.loadAd();
    }

    private void onFinish() {
        // If the activity is already torn down, the listener is not called and stays set.
        if (activity.getSupportFragmentManager().isDestroyed())
            return;
        if (listener != null) {
            listener.onFinish();
            // Cleared so that a second error cannot report again.
            listener = null;
        }
    }

    public void destroy() {
        // Clearing the listener first means no later SDK callback reaches the screen.
        listener = null;
        if (interstitialAd != null)
            interstitialAd.destroy();
    }

    public interface OnListener {
        void onFinish();
    }

}
