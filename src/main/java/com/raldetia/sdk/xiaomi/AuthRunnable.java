/*
 * Runs a Xiaomi login follow-up on the UI thread by forwarding the captured session id and uid to
 * XiaoMiGameSDK.doGetAuth.
 */
package com.raldetia.sdk.xiaomi;

class AuthRunnable implements Runnable {
    final XiaoMiGameSDK sdk;
    final String session;
    final String uid;

    AuthRunnable(XiaoMiGameSDK sdk, String session, String uid) {
        this.sdk = sdk;
        this.session = session;
        this.uid = uid;
    }

    @Override
    public void run() {
        sdk.doGetAuth(this.session, "" + this.uid);
    }
}
