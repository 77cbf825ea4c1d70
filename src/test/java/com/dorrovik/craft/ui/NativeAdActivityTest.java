/*
 * Opens the native ad screen through the game's own AdsApi call, with ads fed to the MMAdFeed
 * stub. It checks what an image ad and a video ad show, and that a second call is ignored while an
 * ad is showing. It also checks each way the screen closes: the delayed close icon, a click after
 * one second, and no usable ad. Every close must clear the showing flag and stamp the Ads times.
 */
package com.dorrovik.craft.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.craft.Ads;
import com.dorrovik.craft.GameActivity;
import com.dorrovik.craft.sdk.AdsApi;
import com.game.zgsrs.R;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NativeAdActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GameActivity game;

    @Before
    public void setUp() {
        // The flag is static, so it is reset here; an ad left open by an earlier test would
        // otherwise make showNativeAd return early.
        AdsApi.isNativeAdShowing = false;
        // With the flag saved, GameActivity skips the consent dialog and goes straight to
        // permissions and SDK start; commit writes synchronously, so the value is in place before
        // the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("rsmnqzgsrs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy", true).commit();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs the posts queued during launch, such as the stub's login answer.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops intents started during launch, so the first intent showAd reads is the ad
        // screen's.
        shadowOf(game).clearNextStartedActivities();
        // Zeroed after the idle above, because the login answered there already stamps mPauseTime;
        // assertClosed's check above 0 then proves that closing the ad set it.
        Ads.mPauseTime = 0;
        // -1 is neither 0 (closed unclicked) nor above 0 (clicked), so either assertClosed branch
        // proves the screen wrote the value.
        Ads.mLastAdTime = -1;
    }

    /**
     * Writes a real 8x8 PNG to the temporary folder and wraps its file URI, so the screen's image
     * loading has a decodable file.
     */
    private MMAdImage image(String name) throws Exception {
        File file = folder.newFile(name + ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return new MMAdImage(Uri.fromFile(file).toString());
    }

    /** The game's call, then the activity that it started, with its ad loaded. */
    private NativeAdActivity showAd() {
        AdsApi.showNativeAd(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(NativeAdActivity.class.getName(), intent.getComponent().getClassName());
        // The idle that follows delivers the load answer that the stub posted to the main looper.
        NativeAdActivity ad = Robolectric.buildActivity(NativeAdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    private static void assertClosed(NativeAdActivity ad, boolean clicked) {
        assertTrue(ad.isFinishing());
        assertFalse(AdsApi.isNativeAdShowing);
        if (clicked) {
            assertTrue(Ads.mLastAdTime > 0);
        } else {
            assertEquals(0, Ads.mLastAdTime);
        }
        assertTrue(Ads.mPauseTime > 0);
    }

    @Test
    public void imageAdShowsThenCloses() throws Exception {
        MMAdFeed.putAds(new MMFeedAd("标题", "描述", "下载", image("icon"), 1,
                List.of(image("large"))));
        NativeAdActivity ad = showAd();
        assertTrue(AdsApi.isNativeAdShowing);
        assertEquals("标题", ad.<TextView>findViewById(R.id.view_title).getText().toString());
        assertEquals("描述", ad.<TextView>findViewById(R.id.view_desc).getText().toString());
        assertEquals("下载", ad.<TextView>findViewById(R.id.view_ad_cta).getText().toString());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.view_large_image).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.view_video_container).getVisibility());
        ImageView icon = ad.findViewById(R.id.view_icon);
        // The icon is set only after loading work finishes, so this polls up to 100 times, 20 ms
        // apart (about 2 s), idling the looper each round to run the posted result.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());

        // The ad is still open, so this second call must start nothing.
        AdsApi.showNativeAd(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        View close = ad.findViewById(R.id.native_insert_close_icon_img);
        // The close icon starts hidden and must appear within 2 s of simulated time.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());
        // Closing through the icon is expected to stamp mLastAdTime as well.
        close.performClick();
        assertClosed(ad, true);
    }

    @Test
    public void videoAdFillsVideoContainer() {
        // Pattern 5 with a null CTA and no images: the video view fills the container and the CTA
        // falls back to the ad_cta string.
        MMAdFeed.putAds(new MMFeedAd("标题", "描述", null, null, 5, Collections.emptyList()));
        NativeAdActivity ad = showAd();
        FrameLayout video = ad.findViewById(R.id.view_video_container);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(1, video.getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getChildAt(0).getLayoutParams().height);
        assertEquals(View.GONE, ad.findViewById(R.id.view_large_image).getVisibility());
        assertEquals(ad.getString(R.string.ad_cta),
                ad.<TextView>findViewById(R.id.view_ad_cta).getText().toString());
        // A video ad with nothing clicked stays open.
        assertFalse(ad.isFinishing());
    }

    @Test
    public void clickClosesAfterOneSecond() {
        MMAdFeed.putAds(new MMFeedAd("标题", "描述", "下载", null, 5, Collections.emptyList()));
        NativeAdActivity ad = showAd();
        ad.findViewById(R.id.view_ad_cta).performClick();
        // At 900 ms after the click the screen is still open; the next 100 ms reach 1000 ms, and
        // it closes as clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertClosed(ad, true);
    }

    @Test
    public void noAdOrNoImageClosesAtOnce() {
        // No ad was put, so the stub answers with a load error and the screen closes at once,
        // unclicked.
        assertClosed(showAd(), false);

        // The first close set it to 0; -1 again makes the second check meaningful.
        Ads.mLastAdTime = -1;
        // Pattern 1 with an empty image list has nothing to show, so the screen also closes at
        // once.
        MMAdFeed.putAds(new MMFeedAd("标题", "描述", "下载", null, 1, Collections.emptyList()));
        assertClosed(showAd(), false);
    }
}
