/*
 * Starts the channel SDK. onCreate reads GAME_ID and SDK_ARGS from the manifest meta-data,
 * installs a listener that logs every result, and calls SDKManager.init with SDK_ARGS split on
 * commas. Each later lifecycle step is forwarded to the SDK, and Back is routed to exitGame.
 */
package com.raldetia.sdk.xiaomi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.raldetia.egret.sdk.bjd.SDKManager;

/** The game's activity: sets the SDK going with the manifest's GAME_ID and SDK_ARGS. */
public class MainActivity extends Activity {

    private final XiaoMiGameSDK sdk = new XiaoMiGameSDK();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle meta;
        try {
            meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this branch cannot be reached in
            // practice.
            throw new IllegalStateException(e);
        }
        // Set before init so that results raised during initSDK are logged rather than dropped.
        SDKManager.getInstance().setCallBackListener((comand, status, sdkName, data, msg) ->
                Log.i("SDKManager", sdkName + " " + comand + " " + status + ": " + msg + " " + data));
        // GAME_ID goes through get and valueOf because a numeric manifest value is stored as an
        // Integer: 1001 becomes "1001". A missing SDK_ARGS makes split throw.
        SDKManager.getInstance().init(this, String.valueOf(meta.get("GAME_ID")), sdk,
                meta.getString("SDK_ARGS").split(","));
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.activityOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.activityOnResume();
    }

    @Override
    protected void onPause() {
        // On the way down the SDK is told before the super call; on the way up it is told after.
        sdk.activityOnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.activityOnStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.activityOnDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish, so exitGame decides how the game closes.
        SDKManager.getInstance().exitGame();
    }
}
