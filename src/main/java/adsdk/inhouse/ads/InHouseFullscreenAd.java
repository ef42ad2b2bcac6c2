/*
 * Runs the InHouseInterstitialAd flow with the platform's black, title-less fullscreen theme in
 * place of the default dialog theme.
 */
package adsdk.inhouse.ads;

import android.content.Context;

import java.util.List;

import adsdk.inhouse.model.CustomAd;

/**
 * An in-house interstitial that fills the screen.
 */
public class InHouseFullscreenAd extends InHouseInterstitialAd {

    public InHouseFullscreenAd(Context context, List<CustomAd> ads) {
        super(ads, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
