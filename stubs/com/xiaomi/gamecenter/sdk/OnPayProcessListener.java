// Stand-in for the Xiaomi game center SDK, which no registry serves: only what MiSDK calls.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int resultcode);
}
