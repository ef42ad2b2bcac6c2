/*
 * Holds app settings that Gson fills from JSON whose keys are mapped by SerializedName: two AdMob
 * unit ids, an Instagram value, two refresh values and a list of ad units. The getters and setters
 * only read and write fields, with no checking.
 */
package com.aldabex.beerprank.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfig {

    /**
     * Keys are case-sensitive and must match the JSON exactly; a key absent from the JSON leaves
     * its field at the Java default, null for strings and lists, 0 for ints.
     */
    @SerializedName("ADMOB_ID_INTERSTITIAL")
    private String ADMOB_ID_INTERSTITIAL;

    @SerializedName("ADMOB_ID_BANNER")
    private String ADMOB_ID_BANNER;

    @SerializedName("FollowUsOnInstagram")
    private String FollowUsOnInstagram;

    @SerializedName("RefreshBanner")
    private int RefreshBanner;

    @SerializedName("RefreshInterstitial")
    private int RefreshInterstitial;

    /**
     * Null rather than empty when the key is absent, so code that iterates it needs a null check.
     */
    @SerializedName("Ads")
    private List<AdUnit> Ads;

    public String getADMOB_ID_BANNER() {
        return ADMOB_ID_BANNER;
    }

    public String getADMOB_ID_INTERSTITIAL() {
        return ADMOB_ID_INTERSTITIAL;
    }

    public List<AdUnit> getAds() {
        return Ads;
    }

    public String getFollowUsOnInstagram() {
        return FollowUsOnInstagram;
    }

    public int getRefreshBanner() {
        return RefreshBanner;
    }

    public int getRefreshInterstitial() {
        return RefreshInterstitial;
    }

    public void setADMOB_ID_BANNER(String ADMOB_ID_BANNER) {
        this.ADMOB_ID_BANNER = ADMOB_ID_BANNER;
    }

    public void setADMOB_ID_INTERSTITIAL(String ADMOB_ID_INTERSTITIAL) {
        this.ADMOB_ID_INTERSTITIAL = ADMOB_ID_INTERSTITIAL;
    }

    public void setAds(List<AdUnit> ads) {
        Ads = ads;
    }

    public void setFollowUsOnInstagram(String followUsOnInstagram) {
        FollowUsOnInstagram = followUsOnInstagram;
    }

    public void setRefreshBanner(int refreshBanner) {
        RefreshBanner = refreshBanner;
    }

    public void setRefreshInterstitial(int refreshInterstitial) {
        RefreshInterstitial = refreshInterstitial;
    }

    /**
     * One element of the Ads array, mapping its Name, URL and Version keys the same way as the
     * outer class.
     */
    public static class AdUnit {

        @SerializedName("Name")
        private String Name;

        @SerializedName("URL")
        private String URL;

        @SerializedName("Version")
        private int Version;

        public String getName() {
            return Name;
        }

        public String getURL() {
            return URL;
        }

        public int getVersion() {
            return Version;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public void setVersion(int version) {
            Version = version;
        }
    }

}
