// Stand-in for the AdMob SDK (com.google.android.gms:play-services-ads), which no registry here
// serves: only the members that the app calls. Each callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
