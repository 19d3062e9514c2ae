/*
 * onAdLoaded does nothing unless it is overridden.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served by any package registry; ad services are not rebuilt
 * here): only the member that RecipeActivity overrides.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
