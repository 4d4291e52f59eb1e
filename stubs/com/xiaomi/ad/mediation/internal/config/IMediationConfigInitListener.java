// Stand-in for the Xiaomi ads SDK, not the real one: only what XiaoMiGameSDK calls.
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int code);
}
