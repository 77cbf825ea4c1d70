// Stand-in for the platform's game SDK: the exit answer that SDKApi's lambda fits.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
