// Stand-in for the platform's game SDK: the init listener that SDKApi implements.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> errList, int resultCode);

    void onMiSplashEnd();
}
