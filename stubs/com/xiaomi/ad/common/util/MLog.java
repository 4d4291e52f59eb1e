// Stand-in for the Xiaomi ads SDK, not the real one: only what XiaoMiGameSDK calls.
package com.xiaomi.ad.common.util;

import android.util.Log;

public class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
