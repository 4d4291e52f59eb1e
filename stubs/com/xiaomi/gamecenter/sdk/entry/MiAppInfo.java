// Stand-in for the Xiaomi game center SDK (sign-in and billing), not the real one: only what XiaoMiGameSDK calls.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    /**
     * Ignored here; the SDK's MiAppInfo keeps it.
     */
    public void setAppId(String appId) {
    }

    public void setAppKey(String appKey) {
    }
}
