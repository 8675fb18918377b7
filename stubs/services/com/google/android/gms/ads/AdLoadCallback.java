/*
 * Stand-in for the Google Mobile Ads SDK: the callback of an ad load. The stand-in loads always
 * succeed, so only onAdLoaded is ever called, later on the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT>
{
    public void onAdLoaded(AdT ad)
    {
    }

    public void onAdFailedToLoad(LoadAdError error)
    {
    }
}
