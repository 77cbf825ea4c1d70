/*
 * Compile-time string identifiers: AppId and AppKey are read by SDKApi.init, and AdNativeID by
 * NativeAdActivity to create its feed; nothing here is computed.
 */
package com.dorrovik.craft.sdk;

public final class SDKConstants {

    // NativeID id
    public static final String AdNativeID = "YOUR_NATIVE_AD_ID";

    // Banner id
    public static final String AdBannerID = "YOUR_BANNER_AD_ID";

    // 视频 id
    public static final String AdRewardVideoID = "YOUR_REWARD_VIDEO_AD_ID";

    // 开屏 id
    public static final String AdSplashAdID = "YOUR_SPLASH_AD_ID";

    //小米APP申请到的appId
    public static final String AppId = "YOUR_MI_APP_ID";
    //小米APP申请到的appKey
    public static final String AppKey = "YOUR_MI_APP_KEY";

}
