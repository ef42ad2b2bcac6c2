/*
 * Manages the app's ads for the whole process: an AdMob banner and interstitial, plus in-house
 * ads, chosen per screen from a placement table (adsList) and a list of custom ads
 * (customAdsList). On startup onCreate loads both lists from the cached preference JSON, or from
 * bundled assets, and then asks the config server for unit IDs, refresh intervals and list
 * versions; a newer version triggers a refetch that replaces the cached list. Activities call
 * showBanner and showAd with a placement string, and those calls remember the activity, container
 * and placement for later rebuilds. Full-screen ads share one gate, timerCompleted: showing one
 * clears it, and timerRunnable, posted on mainHandler, sets it again after
 * interstitialRefreshSeconds.
 */
package com.aldabex.beerprank;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import adsdk.admob.AdmobHelper;
import adsdk.inhouse.ads.InHouseDialog;
import adsdk.inhouse.ads.InHouseFullscreenAd;
import adsdk.inhouse.ads.InHouseInterstitialAd;
import app.config.AdData;
import adsdk.inhouse.model.CustomAd;
import app.network.FormSubmitter;
import app.network.PreferenceStore;
import com.aldabex.beerprank.utils.ApiService;
import com.aldabex.beerprank.config.AppConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdsApplication extends Application {

	/**
	 * Gate for every full-screen ad: cleared when one is shown and set back to true by
	 * timerRunnable. It starts false, so nothing full-screen can show until the first post made in
	 * onCreate fires.
	 */
	private boolean timerCompleted = false;

	/**
	 * Notified from the AdListener set in loadInterstitial: true on load, false on a failed load.
	 */
	public interface InterstitialListener {
		/**
		 * This method is invoked when the interstitial ad is ready to be shown.
		 * @param isReady parameter 'true' if the ad is ready; otherwise 'false'.
		 */
		void onInterstitialStateChanged(boolean isReady);
	}
	/**
	 * Called from onAdClosed, after the next interstitial has been requested and the gate timer
	 * reposted.
	 */
	public interface InterstitialClosedListener {
		void onInterstitialClosed();
	}

	/**
	 * Created in onCreate and holding the cached list JSON, the list versions and the interstitial
	 * interval; the network callbacks write to it, so they rely on onCreate having run first.
	 */
	private PreferenceStore prefs;


	/**
	 * Both loadBanner and loadFallbackBanner report through this listener.
	 */
	public interface BannerListener {
		/**
		 * This method is invoked when the banner is loaded.
		 * @param isReady parameter 'true' if the ad is ready; otherwise 'false'.
		 */
		void onBannerStateChanged(boolean isReady);
	}

	/**
	 * Restarts itself in onFinish, so it keeps rotating until showCustomAdBanner cancels it on its
	 * next call.
	 */
	private CountDownTimer customAdTimer;
	/**
	 * A new instance is made on each showCustomAdBanner call; a container shows the new one only
	 * after showBanner or addBannerView attaches it again.
	 */
	private ImageView customAdImageView;
	/**
	 * Set to the application context in onCreate, then overwritten by every addBannerView call.
	 * The custom banner click casts it to Activity, so it depends on addBannerView having been
	 * given an Activity.
	 */
	private Context context;
	/**
	 * activity, bannerContainer and placement hold the last values passed to showBanner or showAd
	 * and stay null until then; showExitAd and showCustomAdBanner's fallback reuse them.
	 */
	private Activity activity=null;
	private ViewGroup bannerContainer=null;
	private String placement=null;
	private InterstitialClosedListener interstitialClosedListener;
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
	 * pixel.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private InterstitialAd interstitialAd;
	public boolean interstitialLoaded = false;
	private InterstitialListener interstitialListener;
	private BannerListener bannerListener;

	private AdView bannerAd;


	public boolean bannerLoaded = false;
	private InHouseInterstitialAd inHouseAd;
	private InHouseFullscreenAd inHouseFullAd;
	private ArrayList<AdData> adsList = null;
	private ArrayList<CustomAd> customAdsList = null;
	/**
	 * These are compared with the banner and interstitial type strings of each AdData entry.
	 */
	private String noAdsType = "no_ads", admobType = "admob", inHouseType = "in_house",inHouseFullType="in_house_full"
					,inHouseDialogType="in_house_dialog",moreAppsType="more_apps",inHouseHomeDialogType="in_house_home_dialog";
	private Handler mainHandler;
	private Runnable timerRunnable;
	private int customAdIndex = 0;
	/**
	 * Seconds before timerCompleted turns true again; the default of 30 is replaced by the remote
	 * config.
	 */
	private int interstitialRefreshSeconds = 30;
	/**
	 * Read only when showCustomAdBanner builds its timer, so a new value applies from the next
	 * rebuild.
	 */
	private int bannerRefreshSeconds = 10;
	/**
	 * Rebuilt by buildExitDialog on each use, which must run before create().
	 */
	private AlertDialog.Builder exitDialogBuilder;

	/**
	 * Null until the remote config has been received.
	 */
	public String getInstagramUrl() {
		return instagramUrl;
	}

	private	String instagramUrl=null;


	/**
	 * Base URL of the ads configuration server that fetchRemoteConfig reads.
	 */
	String configBaseUrl = "https://ads-config.example/BP/ALD/22/";

	/**
	 * A null unit ID makes loadBanner and loadInterstitial fall back to the string resources.
	 */
	private String bannerAdUnitId = null;
	private String interstitialAdUnitId = null;
	private Gson gson;

	/**
	 * Static and filled by initReviewManager's async request; requestReview does nothing while
	 * reviewInfo is null.
	 */
	private static ReviewInfo reviewInfo;
	private static ReviewManager reviewManager;

	/**
	 * Runs before onCreate, so only objects that need no Context are built here. The handler is
	 * bound to the main looper, so timerRunnable and every later post run on the UI thread.
	 */
	public AdsApplication(){
		gson = new Gson();
		mainHandler = new Handler(Looper.getMainLooper());

		timerRunnable = new Runnable() {
			@Override
			public void run() {
				timerCompleted = true;
			}
		};

	}

	/**
	 * Sizes the buffer with available(), reads once and decodes as UTF-8; returns null if opening
	 * or reading throws. It needs context, so it works only after onCreate has set it.
	 */
	public String readAsset(String filename) {
		String json = null;
		try {
			InputStream is = context.getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	/**
	 * The public entry uses exit mode true; showAd's more_apps placement calls the private
	 * overload with false.
	 */
	public void showExitAd(final Activity activity) {
		showExitAd(activity,true);
	}
	/**
	 * Collects the custom ads flagged showMore. With at least one, they go into an in-house
	 * dialog; otherwise the standard exit confirmation is built and shown.
	 */
	private void showExitAd(final Activity activity, boolean exitMode) {

		ArrayList<CustomAd> list = new ArrayList<>();
		if (customAdsList != null && !customAdsList.isEmpty()) {

			for (int i = 0; i < customAdsList.size(); i++) {
				if (customAdsList.get(i).getShowMore()) {
					list.add(customAdsList.get(i));
				}
			}
		}
		  if (!list.isEmpty()) {
			final InHouseDialog dialog = new InHouseDialog(activity, list);
			dialog.setDismissListener(new InHouseDialog.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Dismissing tears down both AdMob ads and finishes the activity last stored
					// by showBanner or showAd, which is the field and not the parameter.
					destroyAds();
					dialog.dismiss();
					AdsApplication.this.activity.finish();
				}
			});
			dialog.show();
			// Exit mode is set after show(), with true on a back press and false from the
			// more_apps placement.
			dialog.setExitMode(exitMode);
		}
		  else{
			  buildExitDialog(activity);
			  exitDialogBuilder.create().show();

		  }
	}



	/**
	 * Async fetch of the placement table. On a non-null body it caches the JSON, replaces adsList
	 * and, once both lists exist, rebuilds the custom banner and in-house ads. A failure only
	 * logs, so the current list stays.
	 */
	private void fetchAdsList(final ApiService apiService) {
		Call<List<AdData>> call = apiService.fetchAdsData();

		call.enqueue(new Callback<List<AdData>>() {
			@Override
			public void onResponse(Call<List<AdData>> call, Response<List<AdData>> response) {
				List<AdData> adDataList = response.body();
				if (adDataList != null) {
					// Process the ad data list
					Type listType = new TypeToken<List<AdData>>() {}.getType();
					// Re-serialized so that onCreate can parse it from the same key on the next
					// launch.
					String json = gson.toJson(adDataList, listType);

					// Store data locally
					prefs.putString("AdsData22", json);
					// The cast holds because Gson builds an ArrayList for a List type.
					adsList = (ArrayList<AdData>) adDataList;
					if(adsList!=null && customAdsList!=null){
						showCustomAdBanner();
							setupInHouseAd();
							setupInHouseFullAd();

					}
				}
			}

			@Override
			public void onFailure(Call<List<AdData>> call, Throwable t) {
				// Handle failure
				t.printStackTrace();
			}
		});
	}

	/**
	 * Casts context to Activity so that the intent starts on the UI thread; any exception from
	 * parsing or starting the intent is printed and swallowed.
	 */
	private void openUrl(String url,Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(url));
					context.startActivity(browserIntent);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}



	/**
	 * Mirrors fetchAdsList for the custom ad list and its own cache key.
	 */
	private void fetchCustomAdsList(final ApiService apiService) {
		Call<List<CustomAd>> call = apiService.fetchCustomAds();

		call.enqueue(new Callback<List<CustomAd>>() {
			@Override
			public void onResponse(Call<List<CustomAd>> call, Response<List<CustomAd>> response) {
				List<CustomAd> adDataList = response.body();
				if (adDataList != null) {
					// Process the ad data list
					Type listType = new TypeToken<List<CustomAd>>() {}.getType();
					String json = gson.toJson(adDataList, listType);

					// Store data locally
					prefs.putString("CustomAdsData22", json);

					customAdsList = (ArrayList<CustomAd>) adDataList;
					if(adsList!=null && customAdsList!=null){
						showCustomAdBanner();
						setupInHouseAd();
						setupInHouseFullAd();

					}
				}
			}

			@Override
			public void onFailure(Call<List<CustomAd>> call, Throwable t) {
				// Handle failure
				t.printStackTrace();
			}
		});
	}
	/**
	 * Builds the in-house interstitial from the ads flagged showDialog. With none flagged, the
	 * earlier inHouseAd is left as it was. customAdsList must not be null here.
	 */
	private void setupInHouseAd() {
		ArrayList<CustomAd> list = new ArrayList<>();
		for (int i = 0; i < customAdsList.size(); i++) {
			if (customAdsList.get(i).getShowDialog()) {
				list.add(customAdsList.get(i));
			}

		}
	    if (!list.isEmpty()) {
				inHouseAd = new InHouseInterstitialAd(context, list);

		}

	}
	/**
	 * The same as setupInHouseAd, but for ads flagged showHomeDialog, feeding inHouseFullAd.
	 */
	private void setupInHouseFullAd() {
		ArrayList<CustomAd> list = new ArrayList<>();
		for (int i = 0; i < customAdsList.size(); i++) {
			if (customAdsList.get(i).getShowHomeDialog()) {
				list.add(customAdsList.get(i));
			}

		}
	    if (!list.isEmpty()) {
				inHouseFullAd = new InHouseFullscreenAd(context, list);

		}

	}
	
	/**
	 * Cancels the old rotation, makes a new image view and shows the first ad flagged showBanner,
	 * then starts the rotation timer. With no such ads it attaches the AdMob banner instead, but
	 * only once an activity, a container and a banner exist.
	 */
	private void showCustomAdBanner() {
		if (customAdTimer != null) customAdTimer.cancel();
		customAdImageView = new ImageView(this);
		final ArrayList<CustomAd> imageAds=new ArrayList<>();

		if(customAdsList!=null){
			for (int i = 0; i < customAdsList.size(); i++) {
				if (customAdsList.get(i).getShowBanner()) {
					imageAds.add(customAdsList.get(i));
				}

			}

			if(imageAds!=null && !imageAds.isEmpty()){
				ImageLoader.getInstance().displayImage(imageAds.get(0).getAppsBanner(), customAdImageView,imageOptions);

				// The index follows the image shown, so a click opens that ad. It starts at 0 and
				// the timer below wraps it to 0 at the end of the list. With 3 ads it goes 0, 1, 2,
				// 0; with 1 ad it stays 0.
				customAdIndex=0;

				// Rotates the custom banner image every bannerRefreshSeconds
				customAdTimer=new CountDownTimer(bannerRefreshSeconds*1000, 1000) {
					@Override
					public void onTick(long l) {
					}

					@Override
					public void onFinish() {
						if(customAdIndex>=imageAds.size()-1){
							customAdIndex=0;
						}else{
							customAdIndex++;
						}

						ImageLoader.getInstance().displayImage(imageAds.get(customAdIndex).getAppsBanner(), customAdImageView,imageOptions);

						// A CountDownTimer fires onFinish only once, so restarting it here makes
						// the rotation repeat every bannerRefreshSeconds.
						customAdTimer.start();
					}
				}.start();
					customAdImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses customAdIndex, so the click opens the ad shown at that moment and
						// reports both this app's package and the ad's package.
						openUrl(imageAds.get(customAdIndex).getUrl(),context);
						FormSubmitter formSubmitter = new FormSubmitter((Activity) context);
						formSubmitter.submit(context.getPackageName(), imageAds.get(customAdIndex).getPackageName());

					}
				});
			}else{
				if(activity!=null && bannerContainer!=null && bannerAd != null){
					addBannerView(activity,bannerContainer,bannerAd);
				}
			}
		}

	}
	
	 /**
	  * Shows only if the interstitial is loaded and the gate is open. The delay is in seconds: 0
	  * shows at once, and 3 keeps a progress dialog up for 3000 ms first. The gate is closed on
	  * show; onAdClosed reposts the timer that reopens it.
	  */
	 public void showInterstitialWithDelay(final Activity activity, final int delay) {
			try {
				activity.runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
						Log.e("TAG", "interstitialAd: "+interstitialAd+" interstitialAd.isLoaded(): "+(interstitialAd != null && interstitialAd.isLoaded())+" isTimerCompleted:"+isTimerCompleted());
			    		if (interstitialAd != null && interstitialAd.isLoaded() && isTimerCompleted()) {
			    			if(delay==0){
					        	interstitialAd.show();
								timerCompleted=false;
			    			}else{
					        	ProgressDialog pd = new ProgressDialog(activity);
						        pd.setMessage(getString(R.string.showing_ad));
						        pd.show();
						        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						            @Override
						            public void run() {
						            	pd.dismiss();
						            	interstitialAd.show();
										timerCompleted=false;
						            }
						        }, delay * 1000);  
					        }
			    		}
			        }
			    });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	/**
	 * Stores its arguments for later rebuilds, then attaches a view for every adsList entry with
	 * this placement. AdMob entries use the loaded banner when AdmobHelper allows ads, else the
	 * custom image; in_house entries use the custom image. The loop does not break, so with
	 * several matches the last one wins, because addBannerView clears the holder each time.
	 */
	public void showBanner(Activity activity, ViewGroup bannerHolder, String placement) {
		this.activity = activity;
		this.bannerContainer = bannerHolder;
		this.placement = placement;

		if(adsList!=null && customAdsList!=null){

			for (int i = 0; i < adsList.size(); i++) {
				if(adsList.get(i).getPlacement().equals(placement)){
					if(!adsList.get(i).getBannerType().equals(noAdsType)){
						if (adsList.get(i).getBannerType().equals( admobType)) {
							AdmobHelper admobHelper = new AdmobHelper(activity);
							if (admobHelper.canShowAds(this)) {
								if (bannerAd != null && bannerLoaded) {

									addBannerView(activity, bannerHolder, bannerAd);
								} else if(!customAdsList.isEmpty()){
									addBannerView(activity,bannerHolder, customAdImageView);

								}
							} else if(!customAdsList.isEmpty()) {
								addBannerView(activity,bannerHolder, customAdImageView);

							}
						}
						else if (adsList.get(i).getBannerType().equals( inHouseType)) {
							addBannerView(activity,bannerHolder, customAdImageView);

						}
					}
				}
			}

		}

	}



	/**
	 * Picks the full-screen ad for this placement. AdMob uses the loaded interstitial with the
	 * entry's delay, else the in-house interstitial. in_house_dialog shows inHouseFullAd,
	 * in_house_home_dialog shows inHouseAd, more_apps opens the exit dialog in non-exit mode, and
	 * in_house_full shows nothing. Every in-house show is gated by timerCompleted and closes the
	 * gate.
	 */
	public void showAd(Activity activity, String placement) {
		this.activity = activity;
		this.placement = placement;

		if(adsList!=null && customAdsList!=null){
			for (int i = 0; i < adsList.size(); i++) {
				if(adsList.get(i).getPlacement().equals(placement)){
					if(!adsList.get(i).getInterstitialType().equals(noAdsType)){
						if (adsList.get(i).getInterstitialType().equals( admobType)) {
							AdmobHelper admobHelper = new AdmobHelper(activity);
							if (admobHelper.canShowAds(this)) {
								if (interstitialLoaded) {
									showInterstitialWithDelay(activity, adsList.get(i).getInterstitialDelay());
								} else {
									if(timerCompleted && inHouseAd!=null){
										inHouseAd.show(activity);
										timerCompleted=false;
										// The gate is reopened after interstitialRefreshSeconds;
										// with 30 the next full-screen ad can come 30000 ms later.
										mainHandler.postDelayed(timerRunnable, interstitialRefreshSeconds*1000);
									}
								}

							} else {
								if(timerCompleted && inHouseAd!=null){
									inHouseAd.show(activity);
									timerCompleted=false;
									mainHandler.postDelayed(timerRunnable, interstitialRefreshSeconds*1000);
								}
							}
						}
						else if (adsList.get(i).getInterstitialType().equals( inHouseFullType)) {
							// nothing is shown for this type
						}else if (adsList.get(i).getInterstitialType().equals( inHouseDialogType)) {
							if(timerCompleted && inHouseFullAd!=null){
								inHouseFullAd.show(activity);
								timerCompleted=false;

								mainHandler.postDelayed(timerRunnable, interstitialRefreshSeconds*1000);
							}

						}
						else if (adsList.get(i).getInterstitialType().equals( inHouseHomeDialogType)) {
							if(timerCompleted && inHouseAd!=null){
								inHouseAd.show(activity);
								timerCompleted=false;

								mainHandler.postDelayed(timerRunnable, interstitialRefreshSeconds*1000);
							}

						}
						else if (adsList.get(i).getInterstitialType().equals( moreAppsType)) {
							if(timerCompleted){
								showExitAd(activity,false);
								timerCompleted=false;

								mainHandler.postDelayed(timerRunnable, interstitialRefreshSeconds*1000);
							}
						}
					}
				}
			}

		}

	}


	/**
	 * Sets up the shared ImageLoader, which must happen before showCustomAdBanner calls
	 * displayImage. The disk cache is 52 * 1024 * 1024 = 54,525,952 bytes, and tasks run in FIFO
	 * order at lowered priority.
	 */
	public void initImageLoader(Context context) {
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(52 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs().build());

	}

	/**
	 * context must be an Activity. A successful flow stores dontshowagain; an unsuccessful
	 * completion or a failure resets launch_count to 0 through the caller's editor.
	 */
	public void requestReview(final Context context, final SharedPreferences.Editor editor){

		 if (reviewInfo != null) {

			Task<Void> flow = reviewManager.launchReviewFlow((Activity)context, reviewInfo);
			flow.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					if (task.isSuccessful()) {
						editor.putBoolean("dontshowagain", true);
						editor.apply();

					} else {
						// There was some problem, continue regardless of the result.
						editor.putLong("launch_count", 0);
						editor.apply();
					}
				}


			});

			flow.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					editor.putLong("launch_count", 0);
					editor.apply();
				}
			});
		}


	}

	/**
	 * Stores the context, which must be usable as an Activity for later clicks, and requires the
	 * holder to be a LinearLayout. The view is first removed from any old parent by clearing that
	 * parent. Its height comes from the AdMob banner's size whenever a banner is loaded, whichever
	 * view is added, and otherwise from the SMART_BANNER height.
	 */
	public void addBannerView(Context context, ViewGroup viewHolder, View bannerView) {
		this.context=context;
		LinearLayout bannerHolder = (LinearLayout)viewHolder;
		bannerHolder.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

		if (bannerView != null) {
			if (bannerView.getParent() != null) {
				((ViewGroup)bannerView.getParent()).removeAllViews();
			}
			bannerHolder.removeAllViews();
			bannerView.setBackgroundResource(R.drawable.wr_ad_bg);
			if(bannerAd!=null && bannerLoaded){
				bannerHolder.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerAd.getAdSize().getHeightInPixels(context)));
			}
			else {
				bannerHolder.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdSize.SMART_BANNER.getHeightInPixels(context)));
			}

			bannerHolder.invalidate();
		}
	}
	
	/**
	 * forceReload destroys the current AdView first; otherwise a new one is made only when none
	 * exists and none is loaded. The remote unit ID wins over the resource. A failed load falls
	 * back once to loadFallbackBanner, which replaces this AdView.
	 */
	public void loadBanner(final Context context,boolean forceReload) {
		try {
			if(forceReload){
				if (bannerAd != null) bannerAd.destroy();
				bannerAd = null;
				bannerLoaded=false;
			}
			if(bannerAd == null && !bannerLoaded) {
				bannerAd = new AdView(context);
				bannerAd.setAdSize(AdSize.SMART_BANNER);
				if (bannerAdUnitId != null) {
					bannerAd.setAdUnitId(bannerAdUnitId);
				} else {
					bannerAd.setAdUnitId(getString(R.string.ADMOB_ID_BANNER));

				}

				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAd.loadAd(adRequest);
				bannerAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						bannerLoaded=true;
						if (bannerListener != null) {
							bannerListener.onBannerStateChanged(true);
						}
					}

					@Override
					public void onAdFailedToLoad(int error) {
						super.onAdFailedToLoad(error);
						bannerLoaded=false;

						if (bannerListener != null) {
							bannerListener.onBannerStateChanged(false);
						}
						loadFallbackBanner(getApplicationContext(),true);
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setBannerListener(BannerListener listener) {
		bannerListener = listener;
	}
	public void setInterstitialClosedListener(InterstitialClosedListener listener) {
		interstitialClosedListener = listener;
	}
	public void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}
	public void logEvent(String event, String action) {
		Log.i("AdsApplication", event + ": " + action);
	}
	/**
	 * Always replaces the previous InterstitialAd and requests a new one. After each close the
	 * next ad is loaded and the gate timer reposted, so showings are spaced by
	 * interstitialRefreshSeconds.
	 */
	public void loadInterstitial() {

		try {
				interstitialAd = new InterstitialAd(this);
				if (interstitialAdUnitId != null) {
					interstitialAd.setAdUnitId(interstitialAdUnitId);
				} else {
					interstitialAd.setAdUnitId(getString(R.string.ADMOB_ID_INTERSTITIAL));

				}
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						interstitialLoaded = true;
						if (interstitialListener != null) {
							interstitialListener.onInterstitialStateChanged(true);
						}
					}
					@Override
					public void onAdFailedToLoad(int error) {
						super.onAdFailedToLoad(error);
						interstitialLoaded = false;
						if (interstitialListener != null) {
							interstitialListener.onInterstitialStateChanged(interstitialLoaded);
						}
					}
					@Override
					public void onAdClosed() {
						loadInterstitial();
						mainHandler.postDelayed(timerRunnable, interstitialRefreshSeconds*1000);

						if (interstitialClosedListener != null) {
							interstitialClosedListener.onInterstitialClosed();
						}

					}
				});
				requestInterstitialAd();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void buildExitDialog(final Activity activity) {
		exitDialogBuilder = new AlertDialog.Builder(activity);
		exitDialogBuilder.setMessage(getResources().getString(R.string.alert_exit));
		exitDialogBuilder.setPositiveButton(getResources().getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						  // Exit kills the app's whole process rather than finishing the activity.
						  android.os.Process.killProcess(android.os.Process.myPid());
						dialogInterface.cancel();
					}
				});

		exitDialogBuilder.setNegativeButton(getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
	}

	/**
	 * Only on API 21 and above; without this, or if the request fails, reviewInfo stays null and
	 * requestReview does nothing.
	 */
	public void initReviewManager(Context context){
		// Request the in-app review info ahead of time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){


			reviewManager = ReviewManagerFactory.create(context);

			Task<ReviewInfo> request = reviewManager.requestReviewFlow();
			request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				@Override
				public void onComplete(Task<ReviewInfo> task) {
					if (task.isSuccessful()) {
						// We can get the ReviewInfo object
						reviewInfo = task.getResult();
					}
				}
			});
		}
	}

	/**
	 * The same steps as loadBanner, but with the fixed BANNER size and no further fallback, so a
	 * failed load here ends the chain.
	 */
	public void loadFallbackBanner(final Context context,boolean forceReload) {
		try {
			if(forceReload){
				if (bannerAd != null) bannerAd.destroy();
				bannerAd = null;
				bannerLoaded=false;
			}
			if(bannerAd == null && !bannerLoaded) {
				bannerAd = new AdView(context);
				bannerAd.setAdSize(AdSize.BANNER);
				if (bannerAdUnitId != null) {
					bannerAd.setAdUnitId(bannerAdUnitId);
				} else {
					bannerAd.setAdUnitId(getString(R.string.ADMOB_ID_BANNER));

				}
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAd.loadAd(adRequest);
				bannerAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						bannerLoaded=true;
						if (bannerListener != null) {
							bannerListener.onBannerStateChanged(true);
						}
					}

					@Override
					public void onAdFailedToLoad(int error) {
						super.onAdFailedToLoad(error);
						bannerLoaded=false;

						if (bannerListener != null) {
							bannerListener.onBannerStateChanged(false);
						}
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return true if the interstitial ad is loaded, otherwise false
	 */
	public boolean isInterstitialLoaded() {
		return interstitialLoaded;
	}
	/**
	 * interstitialAd must already exist, which loadInterstitial ensures before calling this.
	 */
	public void requestInterstitialAd(){
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
	}


	/**
	 * Reloads the interstitial and banner ads if they have been destroyed.
	 */

	public void ensureAdsLoaded() {
		if(interstitialAd==null){
			loadInterstitial();
			mainHandler.postDelayed(timerRunnable, interstitialRefreshSeconds*1000);

		}
		if(bannerAd==null){
			loadBanner(this,true);

		}
	}
	
	/**
	 * Only the banner is destroyed; the interstitial reference is dropped, its pending timer is
	 * removed and the gate is forced open, so the next ad after a reload is not held back.
	 */
	public void destroyAds() {
		if (bannerAd != null) {
			bannerAd.destroy();
			bannerAd = null;
			bannerLoaded = false;
		}
		if (interstitialAd != null) {
			interstitialAd = null;
			interstitialLoaded = false;
			mainHandler.removeCallbacks(timerRunnable);
			timerCompleted = true;
		}
	}

	public boolean isTimerCompleted() {
		return timerCompleted;
	}

	/**
	 * Builds a fresh Retrofit service on each call, then applies the server's interval, Instagram
	 * URL and unit IDs; the banner and interstitial are reloaded only for non-null IDs. Entry 0 of
	 * getAds versions the placement table and entry 1 the custom list. The new version is stored
	 * before the refetch, so with stored 3 and remote 4 it stores 4 and fetches, and a later
	 * launch fetches again only if the server's version rises above 4.
	 */
	public void fetchRemoteConfig() {
		ApiService apiService = new Retrofit.Builder()
				.baseUrl(configBaseUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(ApiService.class);

		apiService.fetchAppLiveData().enqueue(new Callback<AppConfig>() {
			@Override
			public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
				AppConfig appConfig = response.body();
				if (appConfig != null) {
					// Process the app_config
					instagramUrl = appConfig.getFollowUsOnInstagram();
					interstitialRefreshSeconds=appConfig.getRefreshInterstitial();
					prefs.putInt("showInterstitalTimer",interstitialRefreshSeconds);
					bannerRefreshSeconds=appConfig.getRefreshBanner();
					bannerAdUnitId = appConfig.getADMOB_ID_BANNER();
					if (bannerAdUnitId != null) {
						loadBanner(AdsApplication.this,true);
					}

					interstitialAdUnitId = appConfig.getADMOB_ID_INTERSTITIAL();
					if (interstitialAdUnitId != null) {
						loadInterstitial();
					}
					// Rebuilt here so that the rotation uses the new bannerRefreshSeconds.
					showCustomAdBanner();
//					Check for the update and assign a new ads list
					if(appConfig.getAds().get(0).getVersion()>prefs.getInt("AdsVersion22")){
//						update ads data
						prefs.putInt("AdsVersion22",appConfig.getAds().get(0).getVersion());

						fetchAdsList(apiService);
					}
					if(appConfig.getAds().get(1).getVersion()>prefs.getInt("CustomAdsVersion22")){
//						update custom ads data
						prefs.putInt("CustomAdsVersion22",appConfig.getAds().get(1).getVersion());

						fetchCustomAdsList(apiService);
					}


				}
			}

			@Override
			public void onFailure(Call<AppConfig> call, Throwable t) {
				// Handle failure
				t.printStackTrace();
			}
		});
	}

	
	/**
	 * Order matters: context and prefs must exist before readAsset, the caches and the network
	 * callbacks use them. The gate timer is posted before any ad is loaded. Each list comes from
	 * the preference cache, or from the bundled asset when the cache is empty or parsing throws.
	 * The cached lists then drive the custom banner and in-house ads until fetchRemoteConfig's
	 * async results replace them.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
		List<String> testDeviceIds = new ArrayList<>();

		// Requests from devices in this list are served AdMob test ads.
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		initReviewManager(this);

		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
				.setTestDeviceIds(testDeviceIds).build());
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		context=getApplicationContext();
		prefs = new PreferenceStore(context);
		initImageLoader(getApplicationContext());
		// Uses the default of 30 seconds, since the remote interval has not arrived yet.
		mainHandler.postDelayed(timerRunnable, interstitialRefreshSeconds*1000);
		loadBanner(this,false);
		loadInterstitial();
		try {
			if (adsList == null) {
				adsList = new ArrayList<>();
				Type listType = new TypeToken<ArrayList<AdData>>() {}.getType();
				String json = prefs.getString("AdsData22");
				// An empty stored string counts as no cache, so the bundled asset is parsed
				// instead.
				if(!json.equals("")){
					adsList = gson.fromJson(json, listType);
				}
				else{
					adsList = gson.fromJson(readAsset("AdsData.json"), listType);

				}

			}
		}
		catch (Exception e){
			e.printStackTrace();
			Type listType = new TypeToken<ArrayList<AdData>>() {}.getType();
			adsList = gson.fromJson(readAsset("AdsData.json"), listType);
		}

		try {
			if (customAdsList == null) {
				customAdsList = new ArrayList<>();
				Type listType = new TypeToken<ArrayList<CustomAd>>() {}.getType();
				String json = prefs.getString("CustomAdsData22");
				if(!json.equals("")){
					customAdsList = gson.fromJson(json, listType);
				}
				else{
					customAdsList = gson.fromJson(readAsset("CustomAdsData.json"), listType);

				}


			}
		}
		catch (Exception e){
			e.printStackTrace();
			Type listType = new TypeToken<ArrayList<CustomAd>>() {}.getType();
			customAdsList = gson.fromJson(readAsset("CustomAdsData.json"), listType);
		}
		fetchRemoteConfig();

		try {
			if(adsList!=null && customAdsList!=null){
				showCustomAdBanner();
				setupInHouseAd();
				setupInHouseFullAd();

			}
			// The activity, container and placement are still null at startup, so no entry matches
			// and nothing is attached here.
			showBanner(activity,bannerContainer,placement);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
}
