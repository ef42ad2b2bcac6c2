/*
 * Gson fills this from the custom ads JSON, matching each field by its SerializedName key. A key
 * that is missing leaves its boolean false and its string null. Only getters are offered, so an
 * instance stays as it was parsed.
 */
package adsdk.inhouse.model;

import com.google.gson.annotations.SerializedName;

/**
 * One in-house ad: where it may show, its banner image, where a click leads and the advertised
 * app's package name.
 */
public class CustomAd {

    @SerializedName("ShowBanner")
    private boolean ShowBanner;

    @SerializedName("ShowDialog")
    private boolean ShowDialog;

    @SerializedName("ShowHomeDialog")
    private boolean ShowHomeDialog;

    @SerializedName("ShowMore")
    private boolean ShowMore;

    @SerializedName("AppsBanner")
    private String AppsBanner;

    @SerializedName("Url")
    private String Url;

    @SerializedName("PackageName")
    private String PackageName;

    public boolean getShowBanner() {
        return ShowBanner;
    }

    public boolean getShowDialog() {
        return ShowDialog;
    }

    public boolean getShowHomeDialog() {
        return ShowHomeDialog;
    }

    public boolean getShowMore() {
        return ShowMore;
    }

    /**
     * A URI passed straight to ImageLoader.displayImage by the in-house ad views.
     */
    public String getAppsBanner() {
        return AppsBanner;
    }

    public String getUrl() {
        return Url;
    }

    public String getPackageName() {
        return PackageName;
    }
}
