/*
 * Stand-in for the Google Mobile Ads SDK: ad events, of which only the close is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
