/*
 * Home screen that lists beer flavours from the Beer.json asset in a two-column grid. Tapping a
 * flavour stores its id and starts the beer screen for result 99. On RESULT_OK the end screen
 * follows for result 98, and its return starts the same flavour again. Ads are chosen by the FROM
 * extra: an entry ad in onCreate, banner and interstitial reloads in onResume. A static count of
 * live instances decides when ads are released.
 */
package com.aldabex.beerprank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.aldabex.beerprank.adapter.BeerListAdapter;
import com.aldabex.beerprank.config.BeerConfig;
import com.aldabex.beerprank.utils.GridSpacingItemDecoration;
import com.aldabex.beerprank.utils.SharedPrefs;
import com.aldabex.beerprank.dialog.InfoDialog;
import com.aldabex.beerprank.dialog.MoreDialog;

public class ActivitySelectBeer extends Activity implements View.OnClickListener {

    private SharedPrefs settingsStore;

    private Activity activity;

    private AdsApplication adsApplication;
    private BeerConfig beerConfig;
    private InfoDialog infoDialog;
    private MoreDialog moreDialog;

    /**
     * Id of the last started flavour; passed to the end screen and reused for a replay.
     */
    private int selectedFlavour = 0;

    /** Selection screens alive; the end screen's new task overlaps the old one. */
    private static int liveScreens = 0;

    private void startBeer(int id) {
        selectedFlavour = id;
        Intent intent = new Intent(getApplicationContext(), ActivityBeer.class);
        intent.putExtra("IntentFlavour", id);
        // Request code 99 marks the return from the beer screen in onActivityResult.
        startActivityForResult(intent, 99);
    }

    /**
     * Read or parse errors are only printed, and beerConfig keeps its previous value.
     */
    private void loadBeers() {
        Gson gson = new Gson();
        String jsonStr = null;
        try {
            jsonStr = adsApplication.readAsset("Beer.json");
            beerConfig = gson.fromJson(jsonStr, BeerConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A banner load with false is always requested first. Arriving from the end screen also
     * reloads the banner with true and the interstitial. The banner is then shown if loaded, or
     * requested, and a listener shows it on each later change.
     */
    void refreshAds() {
        String from = getIntent().getStringExtra("FROM");

        adsApplication.loadBanner(getApplicationContext(), false);

        if (from != null && from.equals("END")) {
            adsApplication.loadBanner(getApplicationContext(), true);
            adsApplication.loadInterstitial();
            // Removing the extra limits the end-screen reload to the first resume after arriving.
            getIntent().removeExtra("FROM");
        }

        if (!adsApplication.bannerLoaded) {
            adsApplication.loadBanner(getApplicationContext(), true);
        } else {
            adsApplication.showBanner(ActivitySelectBeer.this, (LinearLayout) findViewById(R.id.adLayout), "home");
        }

        adsApplication.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onBannerStateChanged(boolean loaded) {
                adsApplication.showBanner(activity, (LinearLayout) findViewById(R.id.adLayout), "home");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) { //From activity beer
            // Only RESULT_OK leads on to the end screen; an activity that finishes without setting
            // a result returns RESULT_CANCELED and the user stays here.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getApplicationContext(), ActivityEnd.class);
                intent.putExtra("IntentFlavour", selectedFlavour);
                startActivityForResult(intent, 98);
            }
        } else if (requestCode == 98) { //From activity end
            // Any result from the end screen replays the stored flavour; its replay button returns
            // RESULT_OK and finishes, while its flavour button starts a new task instead of
            // returning.
            startBeer(selectedFlavour);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back press shows the exit and back-press ads and does
        // not finish this screen itself.
        adsApplication.showExitAd(activity);
        adsApplication.showAd(activity, "app_backpress");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMore:
                moreDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_beer);

        activity = this;

        moreDialog = new MoreDialog(activity);
        infoDialog = new InfoDialog(activity);
        settingsStore = new SharedPrefs(activity);

        adsApplication = (AdsApplication) getApplication();
        // Balanced by the decrement in onDestroy.
        liveScreens++;

        String from = getIntent().getStringExtra("FROM");
        Log.e(getLocalClassName(), "from: " + from);
        // No FROM extra means no ad. "END" shows the home ad only when no interstitial was just
        // closed, so two ads do not run back to back. Any other value always shows it.
        if (from != null) {
            if (from.equals("END")) {
                if (!getIntent().getBooleanExtra("IsFromInterstitial", false)) {
                    adsApplication.showAd(activity, "home");
                }
            } else {
                adsApplication.showAd(activity, "home");
            }
        }

        loadBeers();

        findViewById(R.id.btnMore).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);

        int spanCount = 2; // 2 columns
        // Spacing comes from a dimension resource and includeEdge also pads the outer edges of the
        // grid.
        int spacing = getResources().getDimensionPixelSize(R.dimen.size_text_10);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        // Selecting a beer starts it like a replay; the info button fills and shows the shared
        // info dialog.
        BeerListAdapter adapter = new BeerListAdapter(activity, beerConfig.getBeer());
        adapter.setOnBeerClickListener(new BeerListAdapter.BeerClickListener() {
            @Override
            public void onBeerSelected(int id) {
                startBeer(id);
            }

            @Override
            public void onInfoSelected(String flavour, String info) {
                infoDialog.show();
                infoDialog.setInfo(flavour, info);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ads are released when the last selection screen is destroyed. The old one that the end
        // screen's new task clears goes after the new one has loaded ads, and leaves them.
        if (--liveScreens == 0) adsApplication.destroyAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refreshes banners, and after the end screen it also reloads the
        // interstitial.
        refreshAds();
    }

}
