/*
 * Stand-in for the Google Mobile Ads SDK: a rewarded video ad. load() always succeeds and answers
 * later on the main looper, as the real SDK does. show() reports the ad shown, earns one reward,
 * then reports the ad dismissed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd
{
    private FullScreenContentCallback callback;

    private RewardedAd()
    {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback)
    {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setImmersiveMode(boolean immersiveMode)
    {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
    {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        // The reward is earned at once on every show, always 1 of type "reward"; the real ad takes
        // amount and type from the ad unit and needs the video watched.
        rewardListener.onUserEarnedReward(new RewardItem() {
            public int getAmount()
            {
                return 1;
            }

            public String getType()
            {
                return "reward";
            }
        });
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
