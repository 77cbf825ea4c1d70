// Stand-in for the platform's ad SDK: one native ad and what the screen reads of it.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, registerView reports the ad as shown at once and routes clicks on every given view
 * to onAdClicked; getVideoView returns a plain black view, and destroy unhooks those clicks.
 */
public class MMFeedAd {
    private final String title;
    private final String description;
    private final String ctaText;
    private final MMAdImage icon;
    private final int patternType;
    private final List<MMAdImage> imageList;
    private final List<View> registeredViews = new ArrayList<>();

    public MMFeedAd(String title, String description, String ctaText, MMAdImage icon,
                    int patternType, List<MMAdImage> imageList) {
        this.title = title;
        this.description = description;
        this.ctaText = ctaText;
        this.icon = icon;
        this.patternType = patternType;
        this.imageList = imageList;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCTAText() {
        return ctaText;
    }

    public MMAdImage getIcon() {
        return icon;
    }

    public int getPatternType() {
        return patternType;
    }

    public List<MMAdImage> getImageList() {
        return imageList;
    }

    /** Reports the ad shown and makes every clickable view answer onAdClicked. */
    public void registerView(Context context, ViewGroup container, ViewGroup adRoot,
                             List<View> clickViews, List<View> creativeViews,
                             FrameLayout.LayoutParams closeParams,
                             FeedAdInteractionListener listener, FeedAdVideoListener videoListener) {
        registeredViews.addAll(clickViews);
        registeredViews.addAll(creativeViews);
        for (View view : registeredViews) {
            view.setOnClickListener(v -> listener.onAdClicked(this));
        }
        listener.onAdShown(this);
    }

    public View getVideoView(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    public void destroy() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }

    public interface FeedAdVideoListener {
        void onVideoLoaded(int duration);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();

        void onProgressUpdate(long current, long duration);

        void onVideoError(MMAdError error);
    }
}
