// Stand-in for the platform's ad SDK (not served by any registry here): a load request.
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    public int adCount = 1;

    public void setFeedActivity(Activity activity) {
        // nothing to keep here: this stand-in shows no ad screens of its own
    }
}
