package com.aldabex.beerprank.utils;

import com.aldabex.beerprank.config.AppConfig;

import java.util.List;

import adsdk.inhouse.model.CustomAd;
import app.config.AdData;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The ads configuration server: each call reads one JSON file under the base URL.
 */
public interface ApiService {

    @GET("AppLiveData.json")
    Call<AppConfig> fetchAppLiveData();

    @GET("AdsData.json")
    Call<List<AdData>> fetchAdsData();

    @GET("CustomAdsData.json")
    Call<List<CustomAd>> fetchCustomAds();
}
