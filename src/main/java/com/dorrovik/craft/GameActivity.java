/*
 * Gets the application's single SDKWrapper and shows its privacy view; only when that view reports
 * the OK button does it request the SDK's permissions (request code 1) and start the SDK for this
 * activity. Pause, resume, destroy and the back key are then handed on to the same SDK.
 */
package com.dorrovik.craft;

import android.app.Activity;
import android.os.Bundle;

import com.dorrovik.craft.sdk.SDKWrapper;
import com.dorrovik.craft.ui.PrivacyView;

/**
 * Launcher activity: asks for privacy consent, then requests the permissions and starts the SDK.
 */
public class GameActivity extends Activity {
    private SDKWrapper sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = ((GameApplication) getApplication()).getSdk();
        sdk.showPrivacyView(this, which -> {
            if (which == SDKWrapper.DialogClickListener.DIALOG_BTN_OK) {
                requestPermissions(sdk.getPermissions(), 1);
                sdk.onActivityCreate(this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        PrivacyView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity by itself; exitGame
        // decides what happens.
        sdk.exitGame(this);
    }
}
