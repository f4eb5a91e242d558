/*
 * Loads one native feed ad for the search screen into the activity's adContainerLayout. load
 * creates the SDK native ad with the id from AdConfig.informationAdId. When the feed arrives, the
 * first item gets a dislike callback, is rendered and placed in the emptied container. Choosing
 * any dislike option removes it. destroy releases the SDK object.
 */
package cn.sollenia.ad;

import android.view.View;

import cn.sollenia.ui.seek.SeekActivity;

import com.hzsv.openads.SVAdsSdkNativeAd;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.domain.SVNativeAdData;
import com.hzsv.openads.listener.SVOnAdsNativeAdLoadListener;
import com.hzsv.openads.req.SVNativeAdRequest;

import java.util.List;

/**
 * 搜索页面的广告
 */
public class SeekAd  {

    private SeekActivity activity;
    private SVAdsSdkNativeAd nativeAd;

    public SeekAd(SeekActivity activity){
        this.activity = activity;
    }

    public void load() {
        SVNativeAdRequest request = new SVNativeAdRequest(AdConfig.getInstance().informationAdId(), null, null);
        nativeAd = new SVAdsSdkNativeAd(activity, request);
        nativeAd.loadAd(new SVOnAdsNativeAdLoadListener() {

            @Override
            public void onFeedAdLoad(String slotId) {
                // Items come from the nativeAd field, which load assigns before loadAd, so the
                // callback reads the request it belongs to.
                List<SVNativeAdData> list = nativeAd.getNativeAdDataList();
                if (list != null && !list.isEmpty()) {
                    // Only the first item is used, even when several load.
                    SVNativeAdData data = list.get(0);
                    bindListener(data);
                    data.render();
                    View expressAdView = data.getExpressAdView();
                    // Clearing first means a repeated load still leaves a single ad view.
                    activity.adContainerLayout.removeAllViews();
                    activity.adContainerLayout.addView(expressAdView);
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
                // Any dislike choice clears the whole container, whatever the index or isClose
                // flag.
                activity.adContainerLayout.removeAllViews();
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
