/*
 * Stand-in for the Google Mobile Ads SDK: told when a full-screen ad is shown and dismissed.
 * The stand-in ads call both from show(), shown first.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
    public void onAdShowedFullScreenContent()
    {
    }

    public void onAdDismissedFullScreenContent()
    {
    }
}
