/*
 * Gates video playback behind a rewarded video ad and records a time window in which no ad is
 * shown again. load checks isNeedShow; if no ad is needed, it reports onFinish(false) at once.
 * Otherwise it shows a non-cancelable loading dialog and loads the ad, which is shown as soon as
 * it loads. A reward stores an expiry time in Hawk. Closing the ad reports onFinish(false), and
 * load or play errors report onFinish(true). Every report nulls the listener, so it is told at
 * most once.
 */
package cn.sollenia.ad;

import android.app.ProgressDialog;
import android.text.TextUtils;

import cn.sollenia.App;
import cn.sollenia.ui.play.NewPlayActivity;

import com.hzsv.openads.SVAdsSdkReward;
import com.hzsv.openads.SVRewardVerify;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.listener.SVOnAdsSdkRewardListener;
import com.hzsv.openads.req.SVRewardAdRequest;
import com.orhanobut.hawk.Hawk;

/**
 * 处理视频播放器广告
 */
public class VideoDetailPlayerAd  {

    private NewPlayActivity activity;
    private OnListener listener;
    /**
     * Built in the constructor with cancel disabled, so the user waits until the ad closes or
     * fails.
     */
    private ProgressDialog progressDialog;
    private SVAdsSdkReward rewardVideoAd;

    /**
     * Hawk key holding the epoch-millisecond time until which no reward ad is needed.
     */
    final String PLAY_EXPIRE_TIME = "PLAY_EXPIRE_TIME";

    public VideoDetailPlayerAd(NewPlayActivity activity){
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("加载中");
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Skipping reports isError false, the same as a finished ad, so the caller goes on to
        // play.
        if (!isNeedShow()) {
            if (listener != null) {
                listener.onFinish(false);
                listener = null;
            }
            return;
        }
        progressDialog.show();
        loadAd();
    }

    private void loadAd() {
        SVRewardAdRequest request = new SVRewardAdRequest(AdConfig.getInstance().rewardVideoAdId(), null, null);
        SVOnAdsSdkRewardListener adListener = new SVOnAdsSdkRewardListener() {
            @Override
            public void onVideoAdPlayStart() {

            }

            @Override
            public void onVideoAdPlayEnd() {

            }

            @Override
            public void onVideoAdPlayError(SVAdError errorCode, String error) {
                onError();
            }

            @Override
            public void onVideoAdLoadSuccess(String mediaId) {
                if (activity.getSupportFragmentManager().isDestroyed())
                    return;
                // Shown while the loading dialog is still up; the dialog is dismissed only on
                // close or error.
                rewardVideoAd.show(null);
            }

            @Override
            public void onVideoAdLoadError(SVAdError errorCode, String error) {
                onError();
            }

            @Override
            public void onVideoAdClosed() {
                onFinish();
            }

            @Override
            public void onVideoAdClicked() {

            }

            @Override
            public void onVideoRewarded(String mediaId, SVRewardVerify rewardVerify) {
                if (activity.getSupportFragmentManager().isDestroyed())
                    return;
                // Only a rewarded view extends the ad-free window; closing without a reward leaves
                // it unchanged.
                saveExpireTime();
            }

        };
        rewardVideoAd = new SVAdsSdkReward(activity, request, adListener);
        rewardVideoAd.loadAd();
    }

    private void onError() {
        // Dismissed before the destroyed check, so the dialog is closed even when the listener is
        // skipped.
        progressDialog.dismiss();
        if (activity.getSupportFragmentManager().isDestroyed())
            return;
        if (listener != null) {
            // true tells the caller the ad failed, not that it was watched.
            listener.onFinish(true);
            listener = null;
        }
    }

    private void onFinish() {
        progressDialog.dismiss();
        if (activity.getSupportFragmentManager().isDestroyed())
            return;
        if (listener != null) {
            listener.onFinish(false);
            listener = null;
        }
    }

    private void saveExpireTime() {
        // Hours become milliseconds. Example: getSetUp of 2 stores now + 7,200,000. The long
        // literal keeps the product in long; in int it would overflow past about 596 hours.
        Hawk.put(PLAY_EXPIRE_TIME, System.currentTimeMillis() + getSetUp() * 3600000L);
    }

    /**
     * 免广告时长（小时）
     */
    public int getSetUp() {
        return App.SSK;
    }

    public boolean isNeedShow() {
        // Without a reward ad id there is nothing to show, so the ad is reported as not needed.
        if (TextUtils.isEmpty(AdConfig.getInstance().rewardVideoAdId())) {
            return false;
        }
        // With nothing stored, the default 0 is below any current time, so the ad is needed on
        // first use. Example: an expiry saved at 10:00 with 2 hours means no ad until 12:00.
        return System.currentTimeMillis() > Hawk.get(PLAY_EXPIRE_TIME, 0L);
    }

    public void destroy() {
        // Dismissing here keeps the dialog from outliving the activity; the listener is then
        // cleared so later callbacks report nothing.
        progressDialog.dismiss();
        listener = null;
        if (rewardVideoAd != null)
            rewardVideoAd.destroy();
    }

    public interface OnListener {
        void onFinish(boolean isError);
    }

}
