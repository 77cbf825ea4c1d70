/*
 * Boots GameActivity against the game SDK stubs and checks each step of consent. Agreeing saves
 * the flag, requests permissions and logs in; refusing brings a warning and saves nothing. It also
 * checks the policy links and their web dialogs, login retries, the exit dialog and lifecycle
 * forwarding. Results are read from dialogs, shared preferences, Robolectric shadows and counts of
 * log lines.
 */
package com.dorrovik.craft.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dorrovik.craft.Ads;
import com.dorrovik.craft.GameActivity;
import com.dorrovik.craft.GameApplication;
import com.dorrovik.craft.sdk.Constants;
import com.dorrovik.craft.sdk.SDKConstants;
import com.dorrovik.craft.sdk.SDKWrapper;
import com.game.zgsrs.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    @Before
    public void setUp() {
        // Reset so that loginRetriesUntilCodeZero's check above 0 proves the login stamped it.
        Ads.mPauseTime = 0;
        // Only the authority changes (scheme and path stay), so web dialogs load a local address
        // instead of the network; reapplying it to an already rewritten URL gives the same string.
        PrivacyView.mAgreementUrl = Uri.parse(PrivacyView.mAgreementUrl).buildUpon()
                .encodedAuthority("127.0.0.1:9").build().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same preferences file and key that the game reads; commit is synchronous.
     */
    private static void savePrivacyFlag() {
        RuntimeEnvironment.getApplication().getSharedPreferences("rsmnqzgsrs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy", true).commit();
    }

    private static boolean privacyFlag() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rsmnqzgsrs", Context.MODE_PRIVATE)
                .getBoolean("privacy", false);
    }

    private static SDKWrapper sdk() {
        return ((GameApplication) RuntimeEnvironment.getApplication()).getSdk();
    }

    /**
     * Counts every captured log message containing the text; the tests below count SDK events this
     * way.
     */
    private static long logCount(String text) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * No activity is built: the application's onCreate has already run SDK init, which must have
     * logged success exactly once.
     */
    @Test
    public void startInitializesSdkWithAppCredentials() {
        MiAppInfo info = MiCommplatform.getInstance().getAppInfo();
        assertEquals(SDKConstants.AppId, info.getAppId());
        assertEquals(SDKConstants.AppKey, info.getAppKey());
        assertEquals(1, logCount(" Init success"));
    }

    @Test
    public void agreeSavesFlagRequestsPermissionsAndLogsIn() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.per_text);
        assertTrue(text.getText().toString().contains("《隐私政策》和《用户协议》"));

        // Agreeing dismisses the dialog, saves the flag and requests exactly the SDK's
        // permissions.
        dialog.findViewById(R.id.dd_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(privacyFlag());
        assertArrayEquals(sdk().getPermissions(),
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The stub answers the login in a main-looper post, so the user is logged in only after
        // idling.
        assertFalse(sdk().isLogin());
        idle();
        assertTrue(sdk().isLogin());
    }

    /**
     * The landscape layout must also carry the consent text view.
     */
    @Test
    @Config(qualifiers = "land")
    public void disagreeWarnsReportsOneAndSavesNothing() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.per_text));

        // Refusing shows a warning over the still-open consent dialog; no flag, no permission
        // request, and no login even after idling.
        dialog.findViewById(R.id.dd_disagree).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("您确定要拒绝吗？拒绝后无法进入游戏！", shadowOf(alert).getMessage().toString());
        assertTrue(dialog.isShowing());
        assertFalse(privacyFlag());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        idle();
        assertFalse(sdk().isLogin());
    }

    @Test
    public void savedFlagSkipsDialog() {
        savePrivacyFlag();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // With the flag saved, no dialog appears at all and permissions are requested at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        idle();
        assertTrue(sdk().isLogin());
    }

    @Test
    public void policyLinksOpenWebDialogs() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.per_text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The spans are sorted by start position, so the expected order is the order in the text:
        // privacy, agreement, privacy.
        Arrays.sort(links, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        assertEquals("《隐私政策》,《用户协议》,《隐私政策》", Arrays.stream(links)
                .map(l -> spanned.subSequence(spanned.getSpanStart(l), spanned.getSpanEnd(l)))
                .collect(Collectors.joining(",")));

        // Both privacy links must open the privacy web dialog with mPrivacyUrl, and its close
        // button must dismiss it.
        for (ClickableSpan privacyLink : new ClickableSpan[]{links[0], links[2]}) {
            privacyLink.onClick(text);
            Dialog privacy = ShadowDialog.getLatestDialog();
            assertEquals(PrivacyView.mPrivacyUrl,
                    shadowOf(privacy.<android.webkit.WebView>findViewById(R.id.proxy_wv)).getLastLoadedUrl());
            privacy.findViewById(R.id.closewv).performClick();
            assertFalse(privacy.isShowing());
        }

        links[1].onClick(text);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals(PrivacyView.mAgreementUrl,
                shadowOf(agreement.<android.webkit.WebView>findViewById(R.id.agreement_webview)).getLastLoadedUrl());
        assertTrue(PrivacyView.mAgreementUrl.startsWith("https://"));
        // While the agreement dialog is open, the activity window is dimmed to alpha 0.5.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        agreement.findViewById(R.id.closewv).performClick();
        assertFalse(agreement.isShowing());
    }

    @Test
    public void loginRetriesUntilCodeZero() {
        savePrivacyFlag();
        // Four queued codes (-102, -12, -18006, 7) fail, and the empty queue then answers 0, so
        // login runs five times and logs five lines; a positive code such as 7 is retried too.
        MiCommplatform.queueLoginCodes(-102, -12, -18006, 7);
        Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        assertEquals(5, logCount(" miLogin code = "));
        assertTrue(sdk().isLogin());
        assertTrue(Ads.mPauseTime > 0);
    }

    /** The exit dialog: cancel leaves the game running, confirm finishes it and kills the process. */
    private static void assertExitCancelsThenKills(GameActivity activity, Runnable exit) {
        // Cancel runs first: the checks at the start of the next round prove that cancel left the
        // game running. Confirm then finishes the activity and kills the process.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(activity.isFinishing());
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            exit.run();
            // Idling first lets a posted dialog appear before it is looked up.
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
        }
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyExitDialogCancelsOrKills() {
        savePrivacyFlag();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertExitCancelsThenKills(activity, activity::onBackPressed);
    }

    @Test
    public void plainWrapperExitDialogCancelsOrKills() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The flag is not saved, so the activity still shows consent; the base SDKWrapper alone
        // must show the same exit dialog.
        assertExitCancelsThenKills(activity, () -> new SDKWrapper().exitGame(activity));
    }

    @Test
    public void auditFlagAndLifecycleReachSdk() {
        assertEquals(Constants.Audit, sdk().isAudit());
        savePrivacyFlag();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // setup already resumed once, so two resumes, two pauses and one destroy are expected in
        // the logs.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(2, logCount(" onPause"));
        assertEquals(2, logCount(" onResume"));
        assertEquals(1, logCount(" onDestroy"));
    }
}
