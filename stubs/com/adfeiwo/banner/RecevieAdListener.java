// Stand-in for the second ad SDK's banner listener (ads are not rebuilt here).
package com.adfeiwo.banner;

public interface RecevieAdListener {
    void onSucessedRecevieAd(AdBanner adBanner);
    void onFailedToRecevieAd(AdBanner adBanner);
}
