package com.aldabex.beerprank.config;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Configuration model. Each field's annotation value repeats the field's own name, so renaming a
 * field does not change that key.
 */
public class AppConfig {

    @c_2(a = "ADMOB_ID_INTERSTITIAL")
    private String ADMOB_ID_INTERSTITIAL;

    @c_2(a = "ADMOB_ID_BANNER")
    private String ADMOB_ID_BANNER;

    @c_2(a = "FollowUsOnInstagram")
    private String FollowUsOnInstagram;

    /**
     * Banner and interstitial refresh values are plain ints. An int field left unset keeps Java's
     * default of 0.
     */
    @c_2(a = "RefreshBanner")
    private int RefreshBanner;

    @c_2(a = "RefreshInterstitial")
    private int RefreshInterstitial;

    /**
     * Ads stays null unless it is set, and the getter returns the same list rather than a copy.
     */
    @c_2(a = "Ads")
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
     * One ad entry with a name, a URL and an integer version. An unset version is 0.
     */
    public static class AdUnit {

        @c_2(a = "Name")
        private String Name;

        @c_2(a = "URL")
        private String URL;

        @c_2(a = "Version")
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
