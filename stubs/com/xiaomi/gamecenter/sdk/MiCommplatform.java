// Stand-in for the platform's game SDK (not served by any registry here): a plain replacement
// with only the calls that SDKApi makes. It signs nobody in; miLogin answers from this machine.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class MiCommplatform {
    private static final int EXIT_CONFIRMED = 10001;
    private static final int EXIT_CANCELLED = 10002;

    private static MiCommplatform instance;
    private static final Queue<Integer> loginCodes = new ArrayDeque<>();

    private final MiAppInfo appInfo;

    private MiCommplatform(MiAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /** Checks the app id and key, answers the listener, then ends the splash. */
    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform(appInfo);
        List<String> errList = new ArrayList<>();
        if (TextUtils.isEmpty(appInfo.getAppId())) {
            errList.add("appId is missing");
        }
        if (TextUtils.isEmpty(appInfo.getAppKey())) {
            errList.add("appKey is missing");
        }
        listener.finishInitProcess(errList, errList.isEmpty() ? 0 : -1);
        listener.onMiSplashEnd();
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    /** Codes for the next logins, each answered once; with none queued a login answers 0. */
    public static void queueLoginCodes(int... codes) {
        for (int code : codes) {
            loginCodes.add(code);
        }
    }

    public void onUserAgreed(Activity activity) {
        // nothing to record here
    }

    /** Answers on the main thread after it returns; code 0 comes with a new account. */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Integer queued = loginCodes.poll();
        int code = queued == null ? 0 : queued;
        MiAccountInfo info = code == 0
                ? new MiAccountInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString()) : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.finishLoginProcess(code, info));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", (dialog, which) -> listener.onExit(EXIT_CONFIRMED))
                .setNegativeButton("取消", (dialog, which) -> listener.onExit(EXIT_CANCELLED))
                .show();
    }
}
