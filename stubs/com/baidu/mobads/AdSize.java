// Stand-in for the ad SDK's banner sizes (ads are not rebuilt here).
package com.baidu.mobads;

public enum AdSize {
    Banner
}
