package com.google.android.gms.ads;

/**
 * Stand-in (stubs/) for Google Mobile Ads' FullScreenContentCallback: what a shown ad reports.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
