// Stand-in for the Xiaomi game center SDK (sign-in and billing), not the real one: only what XiaoMiGameSDK calls.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    private static final MiCommplatform instance = new MiCommplatform();
    private final String uid = UUID.randomUUID().toString();
    private MiAppInfo appInfo;
    private boolean userAgreed;
    /** unpaid: no purchase is ever made here */
    private int payCode = -18004;

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** a new start: the user has to agree again */
    public void setAppInfo(MiAppInfo appInfo) {
        this.appInfo = appInfo;
        this.userAgreed = false;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (appInfo == null || !userAgreed) {
            listener.finishLoginProcess(-1, null);
        } else {
            listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
        }
    }

    /**
     * Answers at once with payCode and shows no payment screen, unlike the game center SDK, which
     * pays through its own screen.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.d("MiCommplatform", "pay " + buyInfo.getCpOrderId() + ": " + buyInfo.getAmount());
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
