// Stand-in for the Xiaomi ads SDK, not the real one: only what XiaoMiGameSDK calls.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    /**
     * Both arguments are ignored here; the ads SDK loads ads for this id.
     */
    public MMAdRewardVideo(Context context, String adId) {
    }

    public void onCreate() {
    }

    /** a load gives an ad here, unless the activity that would show it is finishing */
    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        if (config.getRewardVideoActivity().isFinishing()) {
            listener.onRewardVideoAdLoadError(new MMAdError(-1));
            return;
        }
        listener.onRewardVideoAdLoaded(new MMRewardVideoAd());
    }
}
