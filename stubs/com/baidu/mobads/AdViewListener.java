// Stand-in for the ad SDK's banner listener (ads are not rebuilt here).
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdSwitch();
    void onAdShow(JSONObject info);
    void onAdReady(AdView adView);
    void onAdFailed(String reason);
    void onAdClick(JSONObject info);
    void onVideoStart();
    void onVideoFinish();
    void onVideoClickAd();
    void onVideoClickClose();
    void onVideoClickReplay();
    void onVideoError();
}
