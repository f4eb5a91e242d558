/*
 * Holds one process-wide ad configuration and starts the ad SDK from it. Callers store an
 * AdConfigObj with setAdConfig and then call initAd, which sets up the SDK and passes it the app
 * id. Until a config is stored, the id getters return an empty string. Register the init listener
 * before calling initAd, because it is only notified during that first call.
 */
package cn.sollenia.ad;

import cn.sollenia.App;
import cn.sollenia.bean.AdConfigObj;
import cn.sollenia.utils.OnGetListener;

import com.hzsv.openads.SVAdsSdk;

public class AdConfig {

    /**
     * Created lazily by the first getInstance call.
     */
    private static AdConfig instance;
    private AdConfigObj adConfig;
    /**
     * Set only after startWithAppId returns, and stays false if initAd was never called.
     */
    private boolean isInitFinish = false;
    /**
     * Set before any SDK setup, so a repeated initAd call returns at once.
     */
    private boolean isCallInit = false;
    private OnGetListener<Boolean> onInitListener;

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public String bannerAdId() {
        return (adConfig != null) ? adConfig.getGg5() : "";
    }

    public String rewardVideoAdId() {
        // An empty result makes VideoDetailPlayerAd.isNeedShow return false, so the reward ad is
        // skipped.
        return (adConfig != null) ? adConfig.getGg4() : "";
    }

    public String interstitialAdId() {
        return (adConfig != null) ? adConfig.getGg3() : "";
    }

    public String informationAdId() {
        // 始终使用固定的信息流广告id
        if (adConfig != null) {
            adConfig.getGg2();
        }
        return "NATIVE_AD_ID";
    }

    public String splashAdId() {
        return (adConfig != null) ? adConfig.getGg1() : "";
    }

    public String appId() {
        return (adConfig != null) ? adConfig.getAppid() : "";
    }

    public boolean isInitFinish() {
        return isInitFinish;
    }

    public void setAdConfig(AdConfigObj adConfig) {
        this.adConfig = adConfig;
    }

    public void setInitAdListener(OnGetListener<Boolean> onInitListener) {
        this.onInitListener = onInitListener;
    }

    public void initAd() {
        // 只允许初始化一次
        if (isCallInit)
            return;
        else {
            isCallInit = true;
        }
        SVAdsSdk sdk = SVAdsSdk.sharedAds();
        sdk.setAdult(true);
        sdk.setPersonalizedAdvertisingOn(true);
        sdk.setDebugEnable(false);
        // appId() is read at this point, so setAdConfig must run first or the SDK starts with an
        // empty id.
        sdk.startWithAppId(App.getInstance(), appId());
        isInitFinish = true;
        if (onInitListener != null) {
            // Fires only inside the first initAd call; a listener set afterwards is never told.
            onInitListener.onSuccess(true);
        }
    }

}
