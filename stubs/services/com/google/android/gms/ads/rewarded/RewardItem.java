/*
 * Stand-in for the Google Mobile Ads SDK: the reward a rewarded ad earns (one "reward").
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem
{
    int getAmount();

    String getType();
}
