/*
 * Stand-in for the Google Mobile Ads SDK: told when a rewarded ad earns its reward. The stand-in
 * rewarded ad earns it on every show().
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener
{
    void onUserEarnedReward(RewardItem reward);
}
