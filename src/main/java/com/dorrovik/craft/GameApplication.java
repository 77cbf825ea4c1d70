package com.dorrovik.craft;

import android.app.Application;

import com.dorrovik.craft.sdk.SDKApi;
import com.dorrovik.craft.sdk.SDKWrapper;

/**
 * Creates the app's one SDK and hands it the application.
 */
public class GameApplication extends Application {
    private final SDKWrapper sdk = new SDKApi();

    @Override
    public void onCreate() {
        super.onCreate();
        sdk.onAppCreate(this);
    }

    public SDKWrapper getSdk() {
        return sdk;
    }
}
