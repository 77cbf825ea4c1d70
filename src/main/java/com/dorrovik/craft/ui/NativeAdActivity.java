/*
 * Full-screen activity that shows a single feed ad and then closes itself. Control runs from
 * onCreate through initAdFeed and requestAd; the load listener keeps the first returned ad in
 * mmFeedAd and calls showAd. showAd registers the views, fills in text, icon and image or video,
 * and shows a close icon after a delay. Every exit path goes through closeAd: a load or render
 * failure, an ad or video error, an ad click, or a close tap. closeAd writes timestamps into Ads,
 * finishes the activity and clears AdsApi.isNativeAdShowing.
 */
package com.dorrovik.craft.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrovik.craft.Ads;
import com.dorrovik.craft.sdk.AdsApi;
import com.dorrovik.craft.sdk.SDKConstants;
import com.game.zgsrs.R;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdActivity extends Activity {
    private static String TAG = NativeAdActivity.class.getName();
    private MMAdFeed mmAdFeed = null;
    /**
     * Null until a load delivers an ad; showAd reads it and onDestroy destroys it.
     */
    private MMFeedAd mmFeedAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The immersive full-screen flags are applied only from API 16 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // The layout must be in place before the load starts, because showAd looks up all its
        // views by id in it.
        setContentView(R.layout.adactivity_native);
        initAdFeed();
    }

    private void initAdFeed() {
        mmAdFeed = new MMAdFeed(getApplication(), SDKConstants.AdNativeID);
        // The feed's onCreate is called before any load request is made.
        mmAdFeed.onCreate();

        requestAd();
    }

    private void requestAd() {
        MMAdConfig feedAdConfig = new MMAdConfig();
        // Asks for one 1920x1080 ad; the listener uses only the first list entry in any case.
        feedAdConfig.imageWidth = 1920;
        feedAdConfig.imageHeight = 1080;
        feedAdConfig.adCount = 1;

        feedAdConfig.setFeedActivity(this);

        mmAdFeed.load(feedAdConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // A null or empty result closes with isClick false, which resets Ads.mLastAdTime
                // to 0.
                if (list == null || list.size() == 0) {
                    Log.d(TAG, "native:onFeedAdLoaded, LOAD_NO_AD");
                    closeAd(false);
                    return;
                }
                mmFeedAd = list.get(0);
                showAd();
            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                Log.d(TAG, "native:onFeedAdLoadError, " + mmAdError.errorMessage);
                closeAd(false);
            }
        });
    }

    /**
     * 以左图右文为例，右文包括标题、描述、行动按钮
     */
    private void showAd() {
        // With no ad loaded, the activity closes as a non-click.
        if (mmFeedAd != null) {
            // 自定义布局，使用registerView完成注册
            ViewGroup mViewAdContainer = findViewById(R.id.view_ad_container);
            ViewGroup mAdRootView = findViewById(R.id.native_insert_ad_root);
            // 广告视图及事件响应控件
            TextView mTextViewAdCta = findViewById(R.id.view_ad_cta);
            // 通过mImageViewCloseIcon关闭广告
            final ImageView mImageViewCloseIcon = findViewById(R.id.native_insert_close_icon_img);
            // 所有事件响应控件均需要添加
            List<View> mAllViews = new ArrayList<>();
            // The root view is registered as an event view and the CTA text as a creative view;
            // both lists go to registerView.
            mAllViews.add(mAdRootView);
            // 可点击控件，建议添加，防止控件不响应
            List<View> mCreativeViews = new ArrayList<>();
            mCreativeViews.add(mTextViewAdCta);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);

            // 广告注册
            // mViewAdContainer：根控件
            // mAdRootView：扣除关闭按钮，剩下的布局控件
            mmFeedAd.registerView(this, mViewAdContainer, mAdRootView, mAllViews, mCreativeViews, params, new MMFeedAd.FeedAdInteractionListener() {

                @Override
                public void onAdShown(MMFeedAd mmFeedAd) {
                    Log.d(TAG, "native: onAdShown");
                }

                @Override
                public void onAdClicked(MMFeedAd mmFeedAd) {
                    Log.d(TAG, "native: onAdClicked");
                    // A click closes the activity after a 1000 ms delay and counts as a click,
                    // stamping mLastAdTime.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeAd(true);
                        }
                    }, 1000);
                }

                @Override
                public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                    // Ad errors close without a click, resetting mLastAdTime to 0.
                    Log.d(TAG, "native: onAdError, " + mmAdError.errorMessage);
                    closeAd(false);
                }
            }, new MMFeedAd.FeedAdVideoListener() {
                @Override
                public void onVideoLoaded(int duration) {
                    Log.d(TAG, "nativeVideo: onVideoLoaded");
                }

                @Override
                public void onVideoStart() {
                    Log.d(TAG, "nativeVideo: onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    Log.d(TAG, "nativeVideo: onVideoPause");
                }

                @Override
                public void onVideoResume() {
                    Log.d(TAG, "nativeVideo: onVideoResume");
                }

                @Override
                public void onVideoCompleted() {
                    Log.d(TAG, "nativeVideo: onVideoCompleted");
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    Log.d(TAG, "nativeVideo: onProgressUpdate");
                }

                @Override
                public void onVideoError(MMAdError error) {
                    Log.d(TAG, "nativeVideo: onVideoError, " + error);
                    // Video playback errors close the activity the same way as load errors.
                    closeAd(false);
                }
            });

            // 点击关闭按钮关闭广告
            mImageViewCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A close tap also passes true, so it stamps mLastAdTime just as an ad click
                    // does.
                    closeAd(true);
                }
            });

            // 2秒后显示关闭按钮
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The close icon becomes visible 2000 ms after showAd, so it cannot be tapped
                    // before then.
                    mImageViewCloseIcon.setVisibility(View.VISIBLE);
                }
            }, 2000);
            // 以下是渲染广告内容的部分演示
            final TextView mTextViewTitle = findViewById(R.id.view_title);
            final TextView mTextViewDescription = findViewById(R.id.view_desc);
            final ImageView mImageViewIcon = findViewById(R.id.view_icon);
            final ImageView mImageViewLargeImage = findViewById(R.id.view_large_image);
            final FrameLayout mFlVideoRoot = findViewById(R.id.view_video_container);

            // 标题
            mTextViewTitle.setText(mmFeedAd.getTitle());
            // 描述文案
            mTextViewDescription.setText(mmFeedAd.getDescription());
            // 行动按钮
            if (!TextUtils.isEmpty(mmFeedAd.getCTAText())) {
                // The CTA text is replaced only when the ad supplies non-empty text; otherwise the
                // layout's own text stays.
                mTextViewAdCta.setText(mmFeedAd.getCTAText());
            }
            // 广告图标
            if (mmFeedAd.getIcon() != null) {
                // The icon is loaded through Glide only when the ad has one.
                Glide.with(this).load(mmFeedAd.getIcon().getUrl()).into(mImageViewIcon);
            }
            // 大图或视频
            switch (mmFeedAd.getPatternType()) {
                // Type 1 is drawn from the first entry of the image list, type 5 by inserting the
                // ad's video view, and any other type leaves both views as the layout set them.
                case 1:
                    if (mmFeedAd.getImageList().size() > 0) {
                        Glide.with(this).load(mmFeedAd.getImageList().get(0).getUrl()).into(mImageViewLargeImage);
                        mImageViewLargeImage.setVisibility(View.VISIBLE);
                        mFlVideoRoot.setVisibility(View.GONE);
                    } else {
                        Log.d(TAG, "nativeVideo: 图片url为空");
                        // An image-type ad with an empty image list closes as a non-click.
                        closeAd(false);
                    }
                    break;
                case 5:
                    mFlVideoRoot.setVisibility(View.VISIBLE);
                    mImageViewLargeImage.setVisibility(View.GONE);
                    View view = mmFeedAd.getVideoView(this);
                    // The ad's video view fills the video container at MATCH_PARENT in both
                    // directions.
                    mFlVideoRoot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
            }
        } else {
            closeAd(false);
        }
    }

    /**
     * With isClick true at time T, mLastAdTime and mPauseTime both become T; with false,
     * mLastAdTime becomes 0 and mPauseTime becomes T. In both cases the activity finishes and
     * isNativeAdShowing is cleared.
     */
    private void closeAd(boolean isClick) {
        if (isClick) {
            Ads.mLastAdTime = System.currentTimeMillis();
        } else {
            Ads.mLastAdTime = 0;
        }
        Ads.mPauseTime = System.currentTimeMillis();
        finish();
        AdsApi.isNativeAdShowing = false;
    }

    @Override
    protected void onDestroy() {
        // The loaded ad is released only if one arrived; a failed load leaves mmFeedAd null.
        if (mmFeedAd != null) {
            mmFeedAd.destroy();
        }
        super.onDestroy();
    }
}
