/*
 * Base class of default SDK hooks that a platform subclass such as SDKApi overrides. Each default
 * is neutral: no permissions are requested, privacy is accepted at once, lifecycle calls only log,
 * exit asks through a confirm dialog, and login is always reported true. DialogClickListener
 * carries the dialog result codes between wrapper and caller.
 */
package com.dorrovik.craft.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.util.Log;

public class SDKWrapper {
    private static final String TAG = SDKWrapper.class.getName();

    /**
     * 申请权限
     */
    public String[] getPermissions() {
        // Empty array, so no runtime permissions are requested unless a subclass returns its own
        // list.
        return new String[]{

        };
    }

    /**
     * 隐私声明
     *
     * @param context
     * @param callback
     */
    public void showPrivacyView(Activity context, DialogClickListener callback) {
        // Accepts immediately and synchronously, so callers continue as if the user pressed OK.
        callback.onClick(DialogClickListener.DIALOG_BTN_OK);
    }

    /**
     * application create
     *
     * @param app application
     */
    public void onAppCreate(Application app) {
        Log.d(TAG, TAG + " onApplicationCreate");
    }

    /**
     * activity create
     *
     * @param activity activity
     */
    public void onActivityCreate(Activity activity) {
        Log.d(TAG, TAG + " onActivityCreate");
    }

    /**
     * activity onPause
     *
     * @param activity
     */
    public void onPause(Activity activity) {
        Log.d(TAG, TAG + " onPause");
    }

    /**
     * activity onResume
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        Log.d(TAG, TAG + " onResume");
    }

    /**
     * activity onDestroy
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
        Log.d(TAG, TAG + " onDestroy");
    }

    /**
     * exit game
     *
     * @param activity activity
     */
    public void exitGame(Activity activity) {
        Log.d(TAG, TAG + " exitGame");
        // The dialog is built on the UI thread; confirm finishes the activity and kills the
        // process, and cancel only dismisses.
        activity.runOnUiThread(() -> {
            // default exit
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("退出");
            builder.setMessage("是否确定退出游戏？");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton("确定",
                    (dialog, which) -> {
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    });
            builder.setNegativeButton("取消",
                    (dialog, which) -> dialog.dismiss()).show();
        });
    }

    /**
     * game is audit or not
     */
    public boolean isAudit() {
        return Constants.isAudit();
    }

    /**
     * game is login or not
     */
    public boolean isLogin() {
        // Default is always logged in; SDKApi overrides this with its bLogin flag.
        return true;
    }

    /**
     * Result codes compared by value: 0 means OK and 1 means cancel; SDKApi persists privacy
     * acceptance only for 0.
     */
    public interface DialogClickListener {
        int DIALOG_BTN_OK = 0;
        int DIALOG_BTN_CANCEL = 1;

        void onClick(int index);
    }
}
