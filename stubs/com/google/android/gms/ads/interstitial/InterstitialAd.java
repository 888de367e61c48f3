package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in (stubs/) for Google Mobile Ads' interstitial ad. No ad server exists here, so every
 * load fails with "no ad available" and no ad is ever shown.
 */
public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        // Calls back synchronously; the library answers asynchronously.
        loadCallback.onAdFailedToLoad(new LoadAdError("No ad available: ads are not served here"));
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
