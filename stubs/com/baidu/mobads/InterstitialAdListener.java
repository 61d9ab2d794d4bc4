// Stand-in for the ad SDK's interstitial listener (ads are not rebuilt here).
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdClick(InterstitialAd ad);
    void onAdDismissed();
    void onAdFailed(String reason);
    void onAdPresent();
    void onAdReady();
}
