/*
 * Runs on the UI thread after a failed miLogin and shows the retry dialog, with the failure code
 * appended to the message.
 */
package com.raldetia.sdk.xiaomi;

class LoginFailedRunnable implements Runnable {
    final XiaoMiGameSDK sdk;
    final int code;

    LoginFailedRunnable(XiaoMiGameSDK sdk, int code) {
        this.sdk = sdk;
        this.code = code;
    }

    @Override
    public void run() {
        this.sdk.showLogin("登录游戏失败！ " + code + "  ");
    }
}
