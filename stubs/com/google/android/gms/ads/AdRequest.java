package com.google.android.gms.ads;

/**
 * Stand-in (stubs/) for Google Mobile Ads' AdRequest: an ad service is not rebuilt here, and a
 * request carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
