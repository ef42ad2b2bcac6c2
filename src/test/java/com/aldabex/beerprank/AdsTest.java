/*
 * Exercises AdsApplication end to end under Robolectric, with a MockWebServer acting as the config
 * server. Each test fills served with JSON for the paths it wants answered, and fetch points
 * configBaseUrl at the server and waits for the calls to finish. The main looper is advanced by
 * hand, so the 30 s start gate and the wait between interstitials pass only through idleFor.
 * banner and shown report what a placement put up, and restart builds a second application over
 * the same preferences to check what it loads from the cache.
 */
package com.aldabex.beerprank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.network.FormSubmitter;
import app.network.PreferenceStore;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static final String INSTAGRAM = "https://www.instagram.com/beerprank";

    /**
     * Keyed by request path, such as /AdsData.json; any path not listed is answered with 404.
     */
    private final Map<String, MockResponse> served = new HashMap<>();
    @Rule
    public final MockWebServer server = new MockWebServer();
    private AdsApplication app;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return served.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        app = (AdsApplication) RuntimeEnvironment.getApplication();
        // Opens the same ads_prefs file the application writes, so tests can seed and inspect
        // versions and cached lists.
        prefs = new PreferenceStore(app);
    }

    @Test
    public void eachPlacementShowsItsTypesAndTheGateHoldsTheNextInterstitialBack() throws Exception {
        // Custom ads version 0, so only the live data and the ads list are fetched, which makes
        // two requests.
        serve("AppLiveData.json", 200, config(2, 0));
        serve("AdsData.json", 200, "[{'Placement':'home','BannerType':'admob','InterstitialType':'in_house_home_dialog'},"
                + "{'Placement':'end','BannerType':'in_house','InterstitialType':'admob'},"
                + "{'Placement':'end_replay','BannerType':'no_ads','InterstitialType':'in_house_dialog'},"
                + "{'Placement':'end_flavour','BannerType':'no_ads','InterstitialType':'more_apps'},"
                + "{'Placement':'app_backpress','BannerType':'no_ads','InterstitialType':'no_ads'}]");
        fetch(2);
        Activity a = activity();
        // home is admob, end is in_house and end_replay is no_ads, which give an AdView, an
        // ImageView and nothing.
        assertTrue(banner(app, a, "home") instanceof AdView);
        assertTrue(banner(app, a, "end") instanceof ImageView);
        assertNull(banner(app, a, "end_replay"));

        int[] closed = {0};
        app.setInterstitialClosedListener(() -> closed[0]++);
        idleFor(30000); // the gate opens 30 s after the start
        // An admob interstitial with nothing loaded puts up no dialog, yet the closed listener
        // runs once the looper idles.
        assertNull(shown(app, a, "end"));
        idleFor(0);
        assertEquals(1, closed[0]);
        idleFor(4900); // RefreshInterstitial is 5: the next interstitial waits 5 s
        assertNull(shown(app, a, "home"));
        idleFor(100);
        // The home dialog shows the first in-house ad of the list, and its image opens that app's
        // store page.
        assertEquals(STORE + "com.example.one", clickAd(a, shown(app, a, "home")));
        // Right after an ad the wait starts again, so the next placement gets nothing.
        assertNull(shown(app, a, "end_replay"));
        idleFor(5000);
        // Five seconds later the next in-house dialog takes the second ad of the list.
        assertEquals(STORE + "com.example.two", clickAd(a, shown(app, a, "end_replay")));
        idleFor(5000);
        // more_apps opens the ad list dialog without exit mode, so its action reads Close.
        assertEquals("Close", ((TextView) shown(app, a, "end_flavour").findViewById(R.id.tvAction)).getText().toString());
        idleFor(5000);
        // no_ads puts up nothing, and by now isTimerCompleted is true.
        assertNull(shown(app, a, "app_backpress"));
        assertTrue(app.isTimerCompleted());
    }

    @Test
    public void remoteConfigSetsTheAppAndCachesNewerListsForTheNextStart() throws Exception {
        // Newer versions for both lists, so three requests: the live data, the ads list and the
        // custom ads list.
        serve("AppLiveData.json", 200, config(2, 3));
        serve("AdsData.json", 200, "[{'Placement':'end','BannerType':'no_ads','InterstitialType':'more_apps'}]");
        serve("CustomAdsData.json", 200, "[{'ShowMore':true,'Url':'https://example.com/cached','PackageName':'com.example.cached'}]");
        fetch(3);
        assertEquals(INSTAGRAM, app.getInstagramUrl());
        // RefreshInterstitial, RefreshBanner and both ad unit ids from the config end up in prefs
        // and fields.
        assertEquals(5, prefs.getInt("showInterstitalTimer"));
        assertEquals(7, (int) ReflectionHelpers.getField(app, "bannerRefreshSeconds"));
        assertEquals("ca-banner", ReflectionHelpers.getField(app, "bannerAdUnitId"));
        assertEquals("ca-interstitial", ReflectionHelpers.getField(app, "interstitialAdUnitId"));
        // The fetched lists are stored raw in ads_prefs.
        assertTrue(prefs.getString("AdsData22").contains("more_apps"));
        assertTrue(prefs.getString("CustomAdsData22").contains("com.example.cached"));

        // A fresh application on the same base context reads the cached lists.
        AdsApplication next = restart();
        Activity a = activity();
        assertNull(banner(next, a, "end"));
        // The cached ads list has end as no_ads with more_apps, so it gets no banner and, after
        // the gate opens, a dialog whose first image is the cached list's single ad.
        idleFor(30000);
        ((ViewGroup) shown(next, a, "end").findViewById(R.id.llAds)).getChildAt(0).performClick();
        assertEquals("https://example.com/cached", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void clickOnTheInHouseBannerOpensItsLinkAndPostsBothPackages() throws Exception {
        // Answers /click, and submitUrl is pointed at the server so the form post is recorded
        // there.
        serve("click", 200, "");
        FormSubmitter.submitUrl = server.url("/click").toString();
        // The end screen's adLayout holds the in-house banner as its first child.
        Activity end = Robolectric.buildActivity(ActivityEnd.class).setup().get();
        ((ViewGroup) end.findViewById(R.id.adLayout)).getChildAt(0).performClick();
        // The first banner ad is the one shown.
        assertEquals(STORE + "com.example.one", shadowOf(end).getNextStartedActivity().getDataString());
        // submit posts on OkHttp's own thread, so this waits up to 5 s for the request to arrive.
        RecordedRequest click = server.takeRequest(5, TimeUnit.SECONDS);
        // The form body is URL-encoded in the order the fields were added.
        assertEquals("app_package=com.aldabex.beerprank&ad_package=com.example.one", click.getBody().readUtf8());
    }

    @Test
    public void aFailedOrNotNewerConfigLeavesTheListsAlone() throws Exception {
        // Stored versions of 3 make a config with version 3 not newer.
        prefs.putInt("AdsVersion22", 3);
        prefs.putInt("CustomAdsVersion22", 3);
        // A 500 answer is ignored: no config is applied, so the follow link stays null.
        serve("AppLiveData.json", 500, config(9, 9));
        fetch(1);
        assertNull(app.getInstagramUrl());
        serve("AppLiveData.json", 200, config(3, 3));
        // One request each time, for the failed call and for the config whose versions are not
        // newer, so no list is fetched or cached.
        fetch(1);
        assertEquals(INSTAGRAM, app.getInstagramUrl());
        assertEquals(2, server.getRequestCount());
        assertEquals("", prefs.getString("AdsData22") + prefs.getString("CustomAdsData22"));
    }

    @Test
    public void aCorruptCacheFallsBackToTheBundledLists() {
        // A JSON object where a list is expected cannot be read back as either list.
        prefs.putString("AdsData22", "{}");
        prefs.putString("CustomAdsData22", "{}");
        AdsApplication next = restart();
        Activity a = activity();
        idleFor(30000);
        // The first ad of the bundled list still shows at home once the gate opens.
        assertEquals(STORE + "com.example.one", clickAd(a, shown(next, a, "home")));
    }

    @Test
    public void admobTypesFallBackToInHouseAdsWhenNothingFromAdMobIsLoaded() {
        Activity a = activity();
        // After destroyAds nothing from AdMob is loaded, so admob placements fall back to in-house
        // ads: home gets an ImageView banner and end puts up a dialog.
        app.destroyAds();
        assertTrue(banner(app, a, "home") instanceof ImageView);
        assertNotNull(shown(app, a, "end"));
    }

    /**
     * The version numbers go into the Ads entries; the single quotes keep the JSON readable, and
     * serve turns them into double quotes.
     */
    private static String config(int adsVersion, int customVersion) {
        return ("{'ADMOB_ID_BANNER':'ca-banner','ADMOB_ID_INTERSTITIAL':'ca-interstitial','FollowUsOnInstagram':'"
                + INSTAGRAM + "','RefreshBanner':7,'RefreshInterstitial':5,"
                + "'Ads':[{'Name':'AdsData','Version':%d},{'Name':'CustomAdsData','Version':%d}]}")
                .formatted(adsVersion, customVersion);
    }

    private void serve(String path, int code, String json) {
        served.put("/" + path, new MockResponse().setResponseCode(code).setBody(json.replace('\'', '"')));
    }

    /** Fetches the remote config, then idles until its requests' callbacks have run. */
    private void fetch(int requests) throws InterruptedException {
        // Counts on from the requests already made, because the server's count spans the whole
        // test.
        int target = server.getRequestCount() + requests;
        app.configBaseUrl = server.url("/").toString();
        app.fetchRemoteConfig();
        // OkHttp names a call's thread after its URL until the call's callback is posted.
        String busy = "OkHttp " + server.url("/");
        // Polls up to 500 times, 10 ms apart, and stops after three rounds in a row with every
        // request received and no call thread busy; a single busy round resets the count.
        for (int i = 0, quiet = 0; i < 500 && quiet < 3; i++) {
            idleFor(0);
            Thread.sleep(10);
            boolean calling = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith(busy));
            quiet = server.getRequestCount() < target || calling ? 0 : quiet + 1;
        }
        // Runs the callbacks posted to the main looper during the last round.
        idleFor(0);
    }

    private AdsApplication restart() {
        // attachBaseContext is protected, so it is reached by reflection, and then onCreate runs
        // as the system would run it.
        AdsApplication next = new AdsApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, next, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();
        return next;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(ActivitySelectBeer.class).setup().get();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock and runs whatever falls due; 0 runs only what is due
        // now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View banner(AdsApplication ads, Activity activity, String placement) {
        // A throwaway holder whose first child is whatever the placement put in, or null.
        LinearLayout holder = new LinearLayout(activity);
        ads.showBanner(activity, holder, placement);
        return holder.getChildAt(0);
    }

    /** The dialog that showAd put up, or null. */
    private static Dialog shown(AdsApplication ads, Activity activity, String placement) {
        Dialog before = ShadowDialog.getLatestDialog();
        ads.showAd(activity, placement);
        Dialog after = ShadowDialog.getLatestDialog();
        // Robolectric keeps the latest dialog, so if it is unchanged, showAd put nothing up.
        return after == before ? null : after;
    }

    private static String clickAd(Activity activity, Dialog ad) {
        ad.findViewById(R.id.ivAd).performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }
}
