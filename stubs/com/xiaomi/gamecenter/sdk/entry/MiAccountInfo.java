// Stand-in for the Xiaomi game center SDK, which no registry serves: only what MiSDK calls.
package com.xiaomi.gamecenter.sdk.entry;

/** The signed-in account. MiSDK only tests it for null. */
public class MiAccountInfo {
}
