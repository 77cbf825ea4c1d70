// Stand-in for the platform's ad SDK (not served by any registry here): it serves no ads of its
// own, only those put in by putAds, each handed out once.
package com.xiaomi.ad.mediation.feedad;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMAdFeed {
    private static final List<MMFeedAd> ads = new ArrayList<>();

    private final String tagId;

    public MMAdFeed(Application application, String tagId) {
        this.tagId = tagId;
    }

    public static void putAds(MMFeedAd... feedAds) {
        ads.addAll(Arrays.asList(feedAds));
    }

    public void onCreate() {
        // nothing to prepare here
    }

    /** Answers on the main thread after it returns, with at most adCount ads or an error. */
    public void load(MMAdConfig config, FeedAdListener listener) {
        List<MMFeedAd> loaded = new ArrayList<>();
        while (!ads.isEmpty() && loaded.size() < config.adCount) {
            loaded.add(ads.remove(0));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loaded.isEmpty()) {
                listener.onFeedAdLoadError(new MMAdError("no ad for " + tagId));
            } else {
                listener.onFeedAdLoaded(loaded);
            }
        });
    }

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }
}
