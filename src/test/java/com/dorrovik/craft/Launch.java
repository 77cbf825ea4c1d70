/*
 * Builds GameActivity through create, start and resume, then prints the consent dialog's text and
 * its two button labels; nothing is asserted, so it fails only if the dialog or those views are
 * absent.
 */
package com.dorrovik.craft;

import android.app.Dialog;
import android.widget.TextView;

import com.game.zgsrs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would and prints what the screen shows: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Null when the privacy flag is already saved, because the dialog is then skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(((TextView) dialog.findViewById(R.id.per_text)).getText());
        System.out.println("[" + ((TextView) dialog.findViewById(R.id.dd_disagree)).getText() + "] ["
                + ((TextView) dialog.findViewById(R.id.dd_agree)).getText() + "]");
    }
}
