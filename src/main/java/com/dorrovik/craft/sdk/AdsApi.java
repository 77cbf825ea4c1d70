package com.dorrovik.craft.sdk;

import android.app.Activity;
import android.content.Intent;

import com.dorrovik.craft.ui.NativeAdActivity;

/**
 * Ad calls made by the game. NativeAdActivity clears isNativeAdShowing when it closes.
 */
public class AdsApi {
    public static boolean isNativeAdShowing = false;

    /**
     * 原生广告; does nothing while one is showing
     */
    public static void showNativeAd(Activity activity) {
        if (isNativeAdShowing) {
            return;
        }
        isNativeAdShowing = true;
        activity.startActivity(new Intent(activity, NativeAdActivity.class));
    }
}
