/*
 * Base class for one channel's SDK. SDKManager fills m_argPar, calls initSDK and then
 * activityInit, and sends commands to exeSDKFun. The activity forwards its lifecycle to the empty
 * hooks, which subclasses override as needed.
 */
package com.raldetia.egret.sdk.bjd;

import android.app.Activity;

import java.util.ArrayList;

/** A channel's SDK, driven by SDKManager. */
public abstract class SDKSup {
    /** app id, app key, reward ad id */
    public ArrayList<String> m_argPar = new ArrayList<>();
    private String sdkName = "";

    public String getAppid() {
        // These getters throw when init was given fewer than one or two arguments.
        return m_argPar.get(0);
    }

    public String getKey() {
        return m_argPar.get(1);
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public Activity getMainActivity() {
        return SDKManager.getInstance().getMainActivity();
    }

    public void activityOnStart() {
    }

    public void activityOnResume() {
    }

    public void activityOnPause() {
    }

    public void activityOnStop() {
    }

    public void activityOnDestroy() {
    }

    public boolean activityInit() {
        return true;
    }

    public abstract boolean initSDK();

    public abstract boolean exeSDKFun(int comand, SDKBean bean);
}
