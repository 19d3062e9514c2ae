/*
 * Builds a request that carries no settings.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served by any package registry; ad services are not rebuilt
 * here): a request that carries nothing.
 */
public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
