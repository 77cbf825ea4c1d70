/*
 * Connects the game's SDK hooks to the MiCommplatform SDK. onAppCreate initialises the SDK with
 * the app id and key from SDKConstants. onActivityCreate then records user agreement and starts a
 * login loop that only stops on code 0, and only that success sets bLogin. showPrivacyView stores
 * acceptance in shared preferences so the dialog appears once. exitGame hands exit confirmation to
 * the SDK instead of the dialog in SDKWrapper.
 */
package com.dorrovik.craft.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorrovik.craft.Ads;
import com.dorrovik.craft.ui.PrivacyView;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class SDKApi extends SDKWrapper {
    private static final String TAG = SDKApi.class.getName();
    // 需要申请的权限
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Preference key for the stored privacy acceptance; once it is true, showPrivacyView skips the
     * dialog.
     */
    private final String KEY_PRIVACY = "privacy";

    /**
     * Becomes true only in the login callback on code 0 and is never reset here; isLogin reports
     * it instead of the base class's constant true.
     */
    private boolean bLogin = false;

    public SDKApi() {

    }

    @Override
    public void onAppCreate(Application app) {
        Log.d(TAG, TAG + " onAppCreate");
        // Runs at application creation, so SDK initialisation is started before any activity calls
        // onUserAgreed or miLogin.
        init(app);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        Log.i(TAG, TAG + " onActivityCreate");
        // Called on every activity creation, whatever the stored privacy flag holds, and always
        // before login.
        MiCommplatform.getInstance().onUserAgreed(activity);

        // 登录
        login(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, TAG + " onPause");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, TAG + " onResume");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, TAG + " onDestroy");
    }

    @Override
    public void exitGame(Activity activity) {
        Log.i(TAG, TAG + " exitGame");

        // The SDK exit call is posted to the UI thread; only result code 10001 finishes the
        // activity and kills the process, and any other code leaves the game running.
        activity.runOnUiThread(() -> MiCommplatform.getInstance().miAppExit(activity, code -> {
            if (code == 10001) {
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }));
    }

    @Override
    public boolean isLogin() {
        return bLogin;
    }

    /**
     * 申请权限
     */
    @Override
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * 隐私声明
     *
     * @param callback
     */
    @Override
    public void showPrivacyView(Activity context, DialogClickListener callback) {
        // The same preferences file and key are read and written below, so acceptance persists
        // across launches.
        SharedPreferences sharedPreferences = context.getSharedPreferences("rsmnqzgsrs", Context.MODE_PRIVATE);
        boolean bPrivacy = sharedPreferences.getBoolean(KEY_PRIVACY, false);
        // If the user already accepted, OK is reported at once without showing any view.
        if (bPrivacy) {
            callback.onClick(DialogClickListener.DIALOG_BTN_OK);
            return;
        }

        PrivacyView.showView(context, which -> {
            if (which == DialogClickListener.DIALOG_BTN_OK) {
                // Only OK is persisted; a cancel is passed to the callback but not stored, so the
                // dialog shows again next time.
                sharedPreferences.edit().putBoolean(KEY_PRIVACY, true).apply();
                sharedPreferences.edit().commit();
            }
            callback.onClick(which);
        });
    }

    // 初始化sdk
    private void init(Application app) {
        MiAppInfo appInfo = new MiAppInfo();
        //请传入在小米开发者平台申请到的appId
        appInfo.setAppId(SDKConstants.AppId);
        //appKey为String型，请传入在小米开发者平台申请到的appKey
        appInfo.setAppKey(SDKConstants.AppKey);

        // Both callbacks only log; errList and resultCode are not read, so nothing in this class
        // waits on or branches on how initialisation ends.
        MiCommplatform.Init(app, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> errList, int resultCode) {
                Log.i(TAG, TAG + " Init success");
            }

            @Override
            public void onMiSplashEnd() {
                Log.d(TAG, TAG + " onMiSplashEnd");
            }
        });
    }

    // 登录
    private void login(Activity activity) {
        Log.i(TAG, TAG + " login");

        MiCommplatform.getInstance().miLogin(activity, (returnCode, info) -> {
            Log.i(TAG, TAG + " miLogin code = " + returnCode);
            switch (returnCode) {
                // Success: marks the user logged in and stamps Ads.mPauseTime with the login time.
                case 0:
                    // 登录成功处理流程
                    bLogin = true;
                    Ads.mPauseTime = System.currentTimeMillis();
                    info.getUid();
                    info.getSessionId();
                    break;

                // This case and every other non-zero code call login again from inside the
                // callback, so the prompt repeats until a 0 arrives and bLogin stays false
                // meanwhile.
                case -102:
                    login(activity);
                    break;

                case -12:
                    login(activity);
                    break;

                case -18006:
                    login(activity);
                    break;

                default:
                    login(activity);
                    break;
            }
        });
    }
}
