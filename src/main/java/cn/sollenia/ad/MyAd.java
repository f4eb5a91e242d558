/*
 * Shows a banner ad inside a container view owned by a fragment. load builds a banner for
 * AdConfig.bannerAdId on the fragment's activity and asks it to load. The banner is shown in the
 * container only after a successful load, and closing the ad clears the container. Failures and
 * refresh events are ignored. destroy releases the banner.
 */
package cn.sollenia.ad;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hzsv.openads.SVAdsSdkBanner;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.listener.SVOnAdsSdkBannerListener;
import com.hzsv.openads.req.SVBannerAdRequest;

/**
 * 横幅广告
 */
public class MyAd  {

    private Fragment fragment;
    private ViewGroup adContainerLayout;
    private SVAdsSdkBanner bannerView;

    public MyAd(Fragment fragment, ViewGroup adContainerLayout){
        this.fragment = fragment;
        this.adContainerLayout = adContainerLayout;
    }

    public void load() {
        SVBannerAdRequest request = new SVBannerAdRequest(AdConfig.getInstance().bannerAdId(), null, null);
        // getActivity() is read at call time, so load should run while the fragment is attached.
        bannerView = new SVAdsSdkBanner(fragment.getActivity(), new SVOnAdsSdkBannerListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdLoadSuccess(String mediaId) {
                // Showing waits for load success, so the container never holds an unloaded banner.
                bannerView.showAd(adContainerLayout);
            }

            @Override
            public void onAdLoadError(SVAdError errorCode, String msg) {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdAutoRefreshed() {

            }

            @Override
            public void onAdAutoRefreshFail(SVAdError errorCode, String msg) {

            }

            @Override
            public void onAdClosed() {
                // Removes every child of the container, not only the banner.
                adContainerLayout.removeAllViews();
            }
        });
        bannerView.loadAd(request);
    }

    public void destroy() {
        if (bannerView != null)
            bannerView.destroy();
    }

}
