// Stand-in for the Google Mobile Ads SDK (not served as a jar here; ad services are not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
