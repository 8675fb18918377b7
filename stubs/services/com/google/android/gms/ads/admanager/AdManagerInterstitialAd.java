/*
 * Stand-in for the Google Mobile Ads SDK: an interstitial ad. load() always succeeds and answers
 * later on the main looper, as the real SDK does. show() reports the ad shown, then dismissed.
 */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManagerInterstitialAd
{
    private FullScreenContentCallback callback;

    private AdManagerInterstitialAd()
    {
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback loadCallback)
    {
        new Handler(Looper.getMainLooper()).post(
                () -> loadCallback.onAdLoaded(new AdManagerInterstitialAd()));
    }

    public void setImmersiveMode(boolean immersiveMode)
    {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        this.callback = callback;
    }

    public void show(Activity activity)
    {
        if (callback != null) {
            // Both callbacks run inside show() with nothing displayed, while the real ad reports
            // dismissal only when the user closes it.
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
