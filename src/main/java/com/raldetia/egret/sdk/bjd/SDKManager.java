/*
 * One shared instance routes the game's numbered commands and their SDKBean parameters to the
 * SDKSup that init installed. It routes results back out to a single listener, tagged with a
 * status word. init must run before any other call: it stores the activity, game id and SDK,
 * refills the SDK's argument list, then runs initSDK before activityInit. exitGame goes to a
 * listener when one is set and otherwise finishes the activity.
 */
package com.raldetia.egret.sdk.bjd;

import android.app.Activity;
import android.app.Application;

import java.util.Arrays;

/** Hands the game's commands to the channel's SDK and its results back to the game. */
public class SDKManager {

    public interface ExitGameListener {
        void onExitGame();
    }

    /** status: "success", "cancel" or "failed" */
    public interface CallBackListener {
        void onCallBack(int comand, String status, String sdkName, String data, String msg);
    }

    /**
     * Created when the class loads; every field stays null until init.
     */
    private static final SDKManager instance = new SDKManager();

    private Activity mainActivity;
    private String gameid;
    private SDKSup sdk;
    private ExitGameListener exitGameListener;
    private CallBackListener callBackListener;

    public static SDKManager getInstance() {
        return instance;
    }

    /**
     * Argument order matters, because SDKSup reads index 0 as the app id and index 1 as the key. A
     * second call replaces the activity and SDK without notifying the old SDK.
     */
    public void init(Activity activity, String gameid, SDKSup sdk, String... argPar) {
        this.mainActivity = activity;
        this.gameid = gameid;
        this.sdk = sdk;
        // Cleared first, so re-initialising the same SDK does not keep old arguments.
        sdk.m_argPar.clear();
        sdk.m_argPar.addAll(Arrays.asList(argPar));
        // The boolean results of initSDK and activityInit are ignored.
        sdk.initSDK();
        sdk.activityInit();
    }

    public boolean exeSDKFun(int comand, SDKBean bean) {
        // Before init, sdk is null and this call throws.
        return sdk.exeSDKFun(comand, bean);
    }

    public void doPayCmd(SDKBean bean) {
        // Sends command 3; the outcome comes back only through the callback listener.
        exeSDKFun(3, bean);
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public Application getMainApplication() {
        return mainActivity.getApplication();
    }

    public String getGameid() {
        return gameid;
    }

    public void setExitGameListener(ExitGameListener listener) {
        this.exitGameListener = listener;
    }

    /**
     * A listener replaces finishing entirely, so it must close the game itself.
     */
    public void exitGame() {
        if (exitGameListener != null) {
            exitGameListener.onExitGame();
        } else {
            mainActivity.finish();
        }
    }

    public void setCallBackListener(CallBackListener listener) {
        this.callBackListener = listener;
    }

    public void callBackSuccess(int comand, String sdkName, String data, String msg) {
        callBack(comand, "success", sdkName, data, msg);
    }

    public void callBackCancel(int comand, String sdkName, String data, String msg) {
        callBack(comand, "cancel", sdkName, data, msg);
    }

    public void callBackFailed(int comand, String sdkName, String data, String msg) {
        callBack(comand, "failed", sdkName, data, msg);
    }

    /**
     * With no listener set, results are dropped silently.
     */
    private void callBack(int comand, String status, String sdkName, String data, String msg) {
        if (callBackListener != null) {
            callBackListener.onCallBack(comand, status, sdkName, data, msg);
        }
    }
}
