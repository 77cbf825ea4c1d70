package com.dorrovik.craft;

/**
 * Times stamped by the SDK and the ad screens: mPauseTime when the game resumes from login or an
 * ad, mLastAdTime when an ad was last clicked (0 when it closed without a click).
 */
public class Ads {
    public static long mPauseTime = 0;
    public static long mLastAdTime = 0;
}
