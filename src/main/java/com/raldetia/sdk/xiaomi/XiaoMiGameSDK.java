/*
 * Connects the game framework's SDKManager commands to the Xiaomi game-center and MiMo
 * reward-video SDKs. exeSDKFun dispatches by command number: login, order creation, payment,
 * privacy agreement and reward ads. Login calls miLogin, then AuthRunnable or LoginFailedRunnable
 * on the UI thread, then doGetAuth against the server in LoginUrl, and showLogin loops back into
 * doLogin. Order creation fetches a server order id and hands the bean to doPayCmd. Ads need the
 * agreement command first, because that command calls initADSDK, which sets boADInit, and loadAd
 * only plays once that flag is set. Every outcome goes back to the game through SDKManager
 * callBackSuccess, callBackCancel or callBackFailed, using the command number.
 */
package com.raldetia.sdk.xiaomi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.raldetia.egret.sdk.UtilTools;
import com.raldetia.egret.sdk.bjd.SDKBean;
import com.raldetia.egret.sdk.bjd.SDKManager;
import com.raldetia.egret.sdk.bjd.SDKSup;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiGameSDK extends SDKSup {

    /**
     * Static, so a URL supplied by login command 1 replaces it for all later logins; doGetAuth
     * appends the encoded parameters directly after it without adding a separator.
     */
    public static String LoginUrl = "https://cfg.gamehall.example/Account/Xiaomihall/login?";

    public static final String SDK_NAME = "xiaomi";
    /**
     * Makes the one-time UtilTools flag changes in the agreement command run only on the first
     * agreement.
     */
    public boolean boPrivacyStatus = false;

    public XiaoMiGameSDK() {
        setSdkName(SDK_NAME);
    }

    @Override
    public void activityOnResume() {
        super.activityOnResume();
    }

    @Override
    public void activityOnPause() {
        super.activityOnPause();
    }


    @Override
    public void activityOnStart() {
        super.activityOnStart();
    }


    @Override
    public void activityOnDestroy() {
        // 页面销毁时调用广告控件的destroy方法
        onCleared();
        super.activityOnDestroy();
    }

    @Override
    public void activityOnStop() {
        super.activityOnStop();
    }

    /**
     * Reward ad slot id taken from the third launch argument; while it is empty, initADSDK and
     * loadAd do nothing except report failure.
     */
    private String sAdRewardID = "";
    @Override
    public boolean initSDK() {
        Log.e("SDKManager","小米sdk：initSDK");

        // Exit from the game goes through miAppExit so the SDK can show its own confirmation.
        SDKManager.getInstance().setExitGameListener(new SDKManager.ExitGameListener() {
            @Override
            public void onExitGame() {
                MiCommplatform.getInstance().miAppExit(getMainActivity(), new OnExitListner() {

                    @Override
                    public void onExit(int code) {
                        // 10001：确认退出游戏
                        switch (code) {
                            case 10001:
                                // Only confirmation code 10001 kills the process; any other code
                                // is ignored and the game keeps running.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        // App id and key must be registered with MiCommplatform before any miLogin or miUniPay
        // call.
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(getAppid());
        appInfo.setAppKey(getKey());
        MiCommplatform.getInstance().setAppInfo(appInfo);

        //初始化小米广告
        if(m_argPar.size() >= 3){
            // With fewer than three arguments the ad id stays empty, but initialisation still
            // reports success.
            sAdRewardID = m_argPar.get(2);
        }else{
            return true;
        }

        return true;
    }

    private void initXiaoMiSDK() {
        // 提醒用户查看隐私协议等
        // 首次弹出权限说明后记录标记，避免重复弹出
        if (UtilTools.loadKeyValueData("PERMISSION_READ_PHONE_STATE", "0").equals("0")) {
            // The dialog is shown only while the stored flag is "0", and the flag is saved as "1"
            // right after show(), so it appears once per install even if the user backs out.
            AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
            builder.setTitle("权限申请说明");
            builder.setMessage("为确保您的游戏体验，我们将向您申请以下权限，您可以选择同意或不同意，不同意会影响部分功能。\n\n⊙申请电话权限：仅用于小米账号登陆（不授权亦可使用）");
            // Only the confirm button reports user agreement to MiCommplatform.
            builder.setPositiveButton("确定", (di, i) -> {
                MiCommplatform.getInstance().onUserAgreed(getMainActivity());
                di.dismiss();
            });
            // Backing out of the dialog skips onUserAgreed and goes straight to doLogin.
            builder.setOnCancelListener(di -> {
                doLogin();
            });
            builder.create().show();
            UtilTools.saveKeyValueData("PERMISSION_READ_PHONE_STATE", "1");
        } else {
            //user agreed;
            MiCommplatform.getInstance().onUserAgreed(getMainActivity());
        }
    }

    private void initADSDK(){

        // Without a slot id, no permission request or SDK init happens, so boADInit stays false.
        if(sAdRewardID.equals("")) return;
        // 隐私协议已同意
        requestPermission();
        // 需要获取应用名称信息
        Application mApp = SDKManager.getInstance().getMainApplication();
        // The app label is needed by MiMoNewSdk.init; if the package lookup fails, an empty name
        // is passed instead.
        PackageManager packageManager = mApp.getPackageManager();
        String mAppName = "";
        try {
            mAppName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(mApp.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 初始化MiMoNewSdk
        MiMoNewSdk.init(SDKManager.getInstance().getMainApplication(),getAppid(), mAppName,
                new MIMOAdSdkConfig.Builder().setDebug(true).build(),
                new IMediationConfigInitListener() {
                    // Only this success callback sets boADInit; on failure the flag stays false,
                    // so the next loadAd calls initADSDK again.
                    @Override
                    public void onSuccess() {
                        // 广告配置初始化成功
                        boADInit = true;
                        MLog.d("MiMoNewSdk", "mediation config init success");
                    }

                    @Override
                    public void onFailed(int code) {
                        // 广告配置初始化失败
                        MLog.d("MiMoNewSdk", "mediation config init failed:" + code);
                    }
                });
    }

    private void alertUserAgreement() {
        // AlertDialog must be built on the UI thread, and the agreement command may arrive from
        // another thread.
        getMainActivity().runOnUiThread(this::initXiaoMiSDK);
    }


    public boolean activityInit() {
        Log.e("SDKManager","小米sdkonMainActivityCreate");
        return true;
    }

    @Override
    public boolean exeSDKFun(int comand, SDKBean bean) {
        switch (comand) {
            case 1: // 登录
                String Url = bean.getLoginurl();
                // A null or empty login URL from the bean keeps the previous LoginUrl.
                if(Url != null && !Url.equals("")){
                    LoginUrl = Url;
                }
                doLogin();
                break;
            case 3: // 支付
                onPay(bean);
                break;
            case 6: // 切换账号
                Toast.makeText(getMainActivity(), "请前往游戏中心切换账号！", Toast.LENGTH_LONG).show();
                break;
            case 2: // 创建订单
                onCreateOrder(bean);
                break;
            case 11: // 隐私协议
                // Command 11 acts only on the "AGREEMENT" event; other event names fall through
                // with no effect.
                if(bean.getEventname().equals("AGREEMENT")){
                    if(!boPrivacyStatus) {
                        UtilTools.isNoReqPermission = false;
                        UtilTools.isUseMacUUID = true;
                        boPrivacyStatus = true;
                    }
                    // Game id "2201" reports agreement directly without the permission-explanation
                    // dialog.
                    if(SDKManager.getInstance().getGameid().equals("2201")) {
                        MiCommplatform.getInstance().onUserAgreed(getMainActivity());
                    }else {
                        alertUserAgreement();
                    }
                    // Runs on every agreement event, so a repeat agreement retries ad
                    // initialisation.
                    initADSDK();
                }
                break;
            case 8: // 激励视频广告
                Log.e("xiaomi","SDKManager.SDKCOMND_TYPE_MOBAD");
                loadAd(bean);
                break;
            default:
                break;
        }
        // Always returns false, whatever the command and whether the command succeeded.
        return false;
    }

    /**
     * miLogin's callback may run off the UI thread, so both outcomes are posted through
     * runOnUiThread.
     */
    private void doLogin(){
        MiCommplatform.getInstance().miLogin(SDKManager.getInstance().getMainActivity(), (code, miAccountInfo) -> {
            //call back
            Log.e("xiaomi","miLogin"+code);
            // Any non-zero code counts as failure; for example, code -1 shows "登录游戏失败！ -1" with a
            // retry button.
            if (code != 0) {
                getMainActivity().runOnUiThread(new LoginFailedRunnable(this, code));
            } else {
                String session = miAccountInfo.getSessionId();
                String uid = miAccountInfo.getUid();
                // A successful SDK login still needs server verification through doGetAuth before
                // the game gets a login success.
                getMainActivity().runOnUiThread(new AuthRunnable(this, session, uid));
            }
        });
    }

    /**
     * Used for every login failure; the dialog cannot be dismissed, so the user must either retry
     * or exit.
     */
    final void showLogin(String stip){
        AlertDialog.Builder builder = new AlertDialog.Builder(
                SDKManager.getInstance().getMainActivity());
        Log.e("SDKManager", "返回提示: " + stip);
        // 设置显示提示信息
        builder.setMessage(stip);
        builder.setCancelable(false);
        // 设置显示的button按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Retrying starts a fresh miLogin, so failures can loop through this dialog any
                // number of times.
                doLogin();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                // Cancel ends the whole process, not just the login attempt.
                System.exit(0);
            }
        });
        builder.create().show();
    }


    private void onPay(SDKBean bean){
        String orderno = bean.getOrderno();
        Log.e("SDKManager","orderno___"+orderno);
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderno);
        // The app id is passed as the CP user info.
        miBuyInfo.setCpUserInfo(""+getAppid());
        // Money is divided by 100 with integer division before it goes to miBuyInfo; for example,
        // 600 becomes 6.
        miBuyInfo.setAmount(bean.getMoney() / 100);
        MiCommplatform.getInstance().miUniPay(getMainActivity(), miBuyInfo, new OnPayProcessListener() {
            public void finishPayProcess(int code) {
                Log.e("SDKManager","finishPayProcess___"+code);
                // Results map to command 3 callbacks: 0 is success, -18004 is cancel, and -18006
                // sends nothing; -18003 and every other code are reported as failure.
                switch (code) {
                    case 0:
                        SDKManager.getInstance().callBackSuccess(3, getSdkName(), "", "支付成功");
                        break;
                    case -18006:
                        // 正在处理购买请求，不回调
                        break;
                    case -18004:
                        SDKManager.getInstance().callBackCancel(3, getSdkName(), "", "取消支付");
                        break;
                    case -18003:
                        SDKManager.getInstance().callBackFailed(3, getSdkName(), "", "购买失败");
                        break;
                    default:
                        //购买失败！
                        SDKManager.getInstance().callBackFailed(3, getSdkName(), "", "购买失败");
                        break;
                }
            }
        });

    }

    /**
     * Sends the Xiaomi session token and uid to LoginUrl and reports command 1 based on the JSON
     * "code" field.
     */
    final void doGetAuth(String token, String uid){
        String url = LoginUrl;
        Map<String, String> map = new HashMap<String, String>();
        String game_id = SDKManager.getInstance().getGameid();
        // A missing game id only shows a toast; the request is still sent with that value.
        if(game_id == null || game_id.equals("")){
            Toast.makeText(getMainActivity(), "请设置游戏编号", Toast.LENGTH_LONG).show();
        }

        map.put("clientId", getAppid());
        map.put("token", token);
        map.put("game_id", game_id);
        map.put("channel", UtilTools.getChannelName(getMainActivity()));
        map.put("mac", UtilTools.getIMEI(getMainActivity()));
        map.put("ver",""+UtilTools.getVersionBuild(getMainActivity()));
        map.put("uid", uid);
        // A GET URL built from the map; HashMap iteration order decides the parameter order.
        String urlStr = url + UtilTools.mapToUrlGetPar(map);
        // 只记录地址，不记录带token的参数
        Log.d("SDKManager", "doauth URL is:" + url);
        // Success means JSON code 0. A non-zero code, an unparsable body or a network failure each
        // open the retry dialog and report failure, with the raw response where one exists.
        UtilTools.sendHttpRequestBack(getMainActivity(), urlStr, new UtilTools.HttpResponseCallback() {
            @Override
            public void success(byte[] data) {
                String response = new String(data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int icode = jsonObject.getInt("code");
                    // The whole server response goes to the game as the success payload.
                    if (icode == 0) {
                        SDKManager.getInstance().callBackSuccess(1, getSdkName(), response, "登录成功");
                    } else {
                        showLogin("登录参数异常！"+icode);
                        SDKManager.getInstance().callBackFailed(1, getSdkName(), response, "登录失败");
                    }
                } catch (JSONException e) {
                    // A response that isn't JSON, or has no integer "code", ends up here.
                    e.printStackTrace();
                    showLogin("登录参数异常404！");
                    SDKManager.getInstance().callBackFailed(1, getSdkName(), response, "登录失败404");
                }
            }

            @Override
            public void failed(int code) {
                showLogin("网络异常，请重新登录！");
                SDKManager.getInstance().callBackFailed(1, getSdkName(), "", "登录失败,网络异常");
            }
        });
    }

    private void onCreateOrder(SDKBean bean){
        String url = bean.getCreateorderurl();
        // createOradeNo runs on the bean before the request; the server's orderId later replaces
        // it through setOrderno.
        bean.createOradeNo();
        Map<String, String> map = new HashMap<String, String>();
        map.put("goods_number", bean.getGoodsID());
        map.put("price", ""+bean.getMoney());
        map.put("account", bean.getAccount());
        map.put("game_id", ""+SDKManager.getInstance().getGameid());
        map.put("imei", UtilTools.getIMEI(getMainActivity()));
        // Both "imei" and "emsi" carry the same getIMEI value.
        map.put("emsi", UtilTools.getIMEI(getMainActivity()));
        String urlStr = url+UtilTools.mapToUrlGetPar(map);
        Log.d("SDKManager", "onCreateOrder URL is:" + urlStr);
        UtilTools.sendHttpRequestBack(getMainActivity(), urlStr, new UtilTools.HttpResponseCallback() {
            @Override
            public void success(byte[] data) {
                String response = new String(data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int icode = jsonObject.getInt("code");
                    // On code 0, data.orderId is copied into the bean, and the bean goes to
                    // doPayCmd before command 2 reports success.
                    if (icode == 0) {
                        JSONObject js = jsonObject.getJSONObject("data");
                        String orderno = js.getString("orderId");
                        bean.setOrderno(orderno);
                        // The payment step is started from here, so the game gets the order
                        // success callback after payment has been dispatched.
                        SDKManager.getInstance().doPayCmd(bean);
                        SDKManager.getInstance().callBackSuccess(2, getSdkName(), response, "下单成功");
                    } else {
                        Toast.makeText(getMainActivity(), "创建订单失败！", Toast.LENGTH_LONG).show();
                        SDKManager.getInstance().callBackFailed(2, getSdkName(), response, "下单失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getMainActivity(), "创建订单失败！", Toast.LENGTH_LONG).show();
                    SDKManager.getInstance().callBackFailed(2, getSdkName(), response, "创建订单失败！");
                }
            }

            @Override
            public void failed(int code) {
                Toast.makeText(getMainActivity(), "创建订单失败！", Toast.LENGTH_LONG).show();
                SDKManager.getInstance().callBackFailed(2, getSdkName(), "", "创建订单失败！");
            }
        });
    }

    private void requestPermission(){
        // Request code 1; this class doesn't handle the permission result.
        getMainActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }


    /**
     * Entry point for command 8; every failure path here reports failure for command 8 at once.
     */
    public void loadAd(SDKBean bean){
        if(sAdRewardID.equals("")){
            SDKManager.getInstance().callBackFailed(8, getSdkName(), "", "播放失败");
            return;
        }
        // When ads aren't initialised yet, init is started and this request fails immediately, so
        // only a later request can play once the success callback has run.
        if(!boADInit){
            initADSDK();
            SDKManager.getInstance().callBackFailed(8, getSdkName(), "", "播放失败");
        } else {
            loadXiaomiAD();
        }
    }

    /**
     * Builds a new MMAdRewardVideo on every request; onCreate is called before load, and the
     * result arrives in mRewardVideoAdListener.
     */
    public void loadXiaomiAD(){
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1920;
        adConfig.viewHeight = 1080;
        // 激励广告额外参数
        adConfig.rewardCount = 1;
        adConfig.rewardName = "金币";
        adConfig.userId = "test1234";
        // The reward video is shown from the game's main activity.
        adConfig.setRewardVideoActivity(getMainActivity());
        // 初始化激励广告实例句柄
        MMAdRewardVideo mAdRewardVideo = new MMAdRewardVideo(SDKManager.getInstance().getMainApplication(), sAdRewardID);
        mAdRewardVideo.onCreate();
        mAdRewardVideo.load(adConfig, mRewardVideoAdListener);
    }

    /**
     * Holds the loaded ad between the load callback and showADs, and until onAdShown or onCleared
     * releases it.
     */
    private final MutableLiveData<MMRewardVideoAd> mAd = new MutableLiveData<>();
    /**
     * Records the last load error, including the synthetic -100 used when the SDK reports success
     * with no ad.
     */
    private final MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * True only after MiMoNewSdk reports that its config initialised.
     */
    private boolean boADInit = false;

    /**
     * LiveData.setValue must run on the main thread, so these callbacks write mAd and mAdError on
     * that thread.
     */
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override // 激励视频广告加载成功后回调
        public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
            // A loaded ad is stored and then shown at once; the game can't hold it back for later.
            if (ad != null) {
                mAd.setValue(ad);
                // 加载成功后直接展示广告
                showADs();
            } else {
                // 模拟内部错误
                mAdError.setValue(new MMAdError(-100));
                // A null ad is reported to the game as an ordinary play failure.
                SDKManager.getInstance().callBackFailed(8, getSdkName(), "", "播放失败");
            }
        }

        @Override // 广告加载失败回调
        public void onRewardVideoAdLoadError(MMAdError error) {
            mAdError.setValue(error);

            // The user sees the SDK's error code and message, while the game gets only a generic
            // failure.
            Toast.makeText(getMainActivity(),"广告加载失败，请稍后重试!" + "code:" + error.errorCode + " msg:" + error.errorMessage,Toast.LENGTH_LONG).show();
            Log.d("SDKManager","onRewardVideoAdLoadError:" + error.errorCode + " msg:" + error.errorMessage);
            SDKManager.getInstance().callBackFailed(8, getSdkName(), "", "播放失败");
        }
    };

    /**
     * Requires mAd to hold the ad just stored by onRewardVideoAdLoaded; the listener is attached
     * before showAd so no event is missed.
     */
    public void showADs(){
        mAd.getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override // 广告展示
            public void onAdShown(MMRewardVideoAd ad) {
                // Clears the holder once the ad is on screen, so onCleared won't destroy an ad
                // that is playing; the close callback destroys it instead.
                mAd.setValue(null);
                Log.e("xiaomi","广告:onAdShown");

            }

            @Override // 广告被点击
            public void onAdClicked(MMRewardVideoAd ad) {
                Log.e("xiaomi","广告:onAdClicked");
            }

            @Override // 广告展示错误
            public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                Log.e("xiaomi","广告:onAdError");
                // A display error after a successful load sends the same failure as a load error.
                SDKManager.getInstance().callBackFailed(8, getSdkName(), "", "播放失败");
            }

            @Override // 广告播放结束，达到播放条件
            public void onAdVideoComplete(MMRewardVideoAd ad) {
                Log.e("xiaomi","广告:onAdVideoComplete");
            }

            @Override // 广告关闭
            public void onAdClosed(MMRewardVideoAd ad) {
                Log.e("xiaomi","广告:onAdClosed");
                // The ad is released here because mAd no longer refers to it after onAdShown.
                ad.destroy();
            }

            @Override // 激励发放回调，参数中会有激励内容
            public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                Log.e("xiaomi","广告:onAdReward");
                // Only the reward callback reports command 8 success; a skip, close or completion
                // without a reward sends no result.
                SDKManager.getInstance().callBackSuccess(8, getSdkName(), "", "播放成功");
            }

            @Override // 视频广告播放被跳过
            public void onAdVideoSkipped(MMRewardVideoAd ad) {
                Log.e("xiaomi","广告:onAdVideoSkipped");
            }
        });
        // Shows the ad in the game's main activity once the listener is attached.
        mAd.getValue().showAd(getMainActivity());
    }


    /**
     * Called from activityOnDestroy; it frees only an ad that was loaded but not yet shown, since
     * onAdShown clears mAd.
     */
    protected void onCleared() {
        MMRewardVideoAd val = mAd.getValue();
        if (val != null) {
            val.destroy();
        }
    }
}
