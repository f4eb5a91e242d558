/*
 * Loads one native feed ad into a container inside the video detail fragment. load builds the
 * request from AdConfig.informationAdId against the fragment's host activity. When the feed
 * arrives, the first item gets a dislike callback, is rendered and replaces the container's
 * contents. Any dislike choice empties the container. This class keeps the container it was given
 * instead of reading it from the host. destroy releases the SDK object.
 */
package cn.sollenia.ad;

import android.view.View;
import android.view.ViewGroup;

import cn.sollenia.ui.play.VideoDetailFragment;

import com.hzsv.openads.SVAdsSdkNativeAd;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.domain.SVNativeAdData;
import com.hzsv.openads.listener.SVOnAdsNativeAdLoadListener;
import com.hzsv.openads.req.SVNativeAdRequest;

import java.util.List;

/**
 * 处理视频详情中的广告
 */
public class VideoDetailAd {

    private final VideoDetailFragment fragment;
    private ViewGroup adContainerLayout;
    private SVAdsSdkNativeAd nativeAd;

    public VideoDetailAd(VideoDetailFragment fragment, ViewGroup adContainerLayout) {
        this.fragment = fragment;
        this.adContainerLayout = adContainerLayout;
    }

    public void load() {
        SVNativeAdRequest request = new SVNativeAdRequest(AdConfig.getInstance().informationAdId(), null, null);
        // The SDK object is built on the host activity, so load should run while the fragment is
        // attached.
        nativeAd = new SVAdsSdkNativeAd(fragment.getActivity(), request);
        nativeAd.loadAd(new SVOnAdsNativeAdLoadListener() {

            @Override
            public void onFeedAdLoad(String slotId) {
                // A null activity means the fragment was detached while loading, so the view work
                // is skipped.
                if (fragment.getActivity() == null)
                    return;
                List<SVNativeAdData> list = nativeAd.getNativeAdDataList();
                if (list != null && !list.isEmpty()) {
                    // Only the first item is shown.
                    SVNativeAdData data = list.get(0);
                    bindListener(data);
                    data.render();
                    View expressAdView = data.getExpressAdView();
                    // Clearing first keeps a single ad view when load is called again.
                    adContainerLayout.removeAllViews();
                    adContainerLayout.addView(expressAdView);
                }
            }

            @Override
            public void onError(SVAdError code, String msg) {
                System.currentTimeMillis();
            }
        });
    }

    private void bindListener(SVNativeAdData data) {
        // The dislike dialog is hosted on the fragment's current activity, which is non-null here
        // because onFeedAdLoad checked it.
        data.setDislikeInteractionCallback(fragment.getActivity(), new SVNativeAdData.DislikeInteractionCallback() {
            @Override
            public void onSelected(int index, String enforce, boolean isClose) {
                // Any choice removes the ad, whatever the index or isClose flag.
                adContainerLayout.removeAllViews();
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
