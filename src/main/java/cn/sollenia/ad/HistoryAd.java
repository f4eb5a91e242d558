/*
 * Loads one native feed ad for the play history screen and shows it in the activity's
 * adContainerLayout. load builds the SDK native ad from AdConfig.informationAdId. When the feed
 * arrives, the first item gets a dislike callback, is rendered, and its view replaces whatever the
 * container held. Picking any dislike option empties the container. destroy releases the SDK
 * object when the screen goes away.
 */
package cn.sollenia.ad;

import android.view.View;

import cn.sollenia.ui.score.PlayScoreActivity;

import com.hzsv.openads.SVAdsSdkNativeAd;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.domain.SVNativeAdData;
import com.hzsv.openads.listener.SVOnAdsNativeAdLoadListener;
import com.hzsv.openads.req.SVNativeAdRequest;

import java.util.List;

/**
 * 播放历史的广告
 */
public class HistoryAd {

    private PlayScoreActivity activity;
    /**
     * Kept so the load callback can read the loaded items and destroy can release them; each load
     * call replaces it.
     */
    private SVAdsSdkNativeAd nativeAd;

    public HistoryAd(PlayScoreActivity activity){
        this.activity = activity;
    }

    public void load() {
        SVNativeAdRequest request = new SVNativeAdRequest(AdConfig.getInstance().informationAdId(), null, null);
        nativeAd = new SVAdsSdkNativeAd(activity, request);
        nativeAd.loadAd(new SVOnAdsNativeAdLoadListener() {

            @Override
            public void onFeedAdLoad(String slotId) {
                // The callback can arrive after the screen is torn down, so the view work is
                // skipped once the fragment manager is destroyed.
                if (activity.getSupportFragmentManager().isDestroyed())
                    return;
                List<SVNativeAdData> list = nativeAd.getNativeAdDataList();
                if (list != null && !list.isEmpty()) {
                    // Only the first item is shown, even if more came back.
                    SVNativeAdData data = list.get(0);
                    bindListener(data);
                    data.render();
                    View expressAdView = data.getExpressAdView();
                    // Clearing first keeps the container to a single ad view when load runs again.
                    activity.viewBinding.adContainerLayout.removeAllViews();
                    activity.viewBinding.adContainerLayout.addView(expressAdView);
                }
            }

            @Override
            public void onError(SVAdError code, String msg) {
                System.currentTimeMillis();
            }
        });
    }

    private void bindListener(SVNativeAdData data) {
        data.setDislikeInteractionCallback(activity, new SVNativeAdData.DislikeInteractionCallback() {
            @Override
            public void onSelected(int index, String enforce, boolean isClose) {
                // Any choice removes the ad, whatever the index or isClose flag.
                activity.viewBinding.adContainerLayout.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    public void destroy() {
        if (nativeAd != null)
            nativeAd.destroy();
    }


}
