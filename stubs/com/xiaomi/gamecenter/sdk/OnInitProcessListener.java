// Stand-in for the Xiaomi game center SDK, which no registry serves: only what MiSDK calls.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> errInfoList, int responseCode);

    void onMiSplashEnd();
}
