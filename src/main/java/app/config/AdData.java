/*
 * Gson fills one instance per entry of the ads data list, keyed by the JSON names; an entry
 * without InterstitialDelay reads 0, and missing strings read null.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

/**
 * The banner and interstitial types of one placement, and the interstitial delay in seconds.
 */
public class AdData {

    @SerializedName("Placement")
    private String Placement;

    @SerializedName("BannerType")
    private String BannerType;

    @SerializedName("InterstitialType")
    private String InterstitialType;

    @SerializedName("InterstitialDelay")
    private int InterstitialDelay;

    public String getPlacement() {
        return Placement;
    }

    public String getBannerType() {
        return BannerType;
    }

    public String getInterstitialType() {
        return InterstitialType;
    }

    public int getInterstitialDelay() {
        return InterstitialDelay;
    }
}
