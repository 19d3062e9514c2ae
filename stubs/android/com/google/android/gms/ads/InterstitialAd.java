/*
 * Every member has an empty body and keeps none of its arguments.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (not served by any package registry; ad services are not rebuilt
 * here): it loads no ad, so the listener is never told that one has loaded and show() shows
 * nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void show() {
    }
}
