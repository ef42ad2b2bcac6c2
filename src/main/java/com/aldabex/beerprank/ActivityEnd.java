/*
 * End-of-round screen that offers a replay or a flavour change, each placed behind an interstitial
 * ad when the shared application reports one loaded and its timer completed. A button click stores
 * its action code in pendingAction. The action runs at once when no ad is shown. Otherwise the
 * interstitial-closed listener, or a state change to not loaded, runs it later. Replay hands
 * RESULT_OK back to the caller and finishes; flavour opens the selection screen in a fresh task.
 * The two interstitial listeners live on the application object and are cleared in onDestroy.
 */
package com.aldabex.beerprank;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.aldabex.beerprank.utils.AppRater;

public class ActivityEnd extends Activity {

    /**
     * Action waiting on an ad: 0 means none, 11 replay, 12 flavour; each case resets it to 0 so a
     * later listener callback does nothing.
     */
    private int pendingAction = 0;
    private AdsApplication adsApplication;
    /**
     * Set only when an interstitial closes; forwarded to the selection screen so it can skip its
     * own entry ad.
     */
    private boolean fromInterstitial = false;

    /**
     * Values other than 11 and 12, including 0, fall through the switch with no effect.
     */
    private void runPendingAction(int action) {
        switch (action) {
            case 11: //Replay
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                pendingAction = 0;
                break;

            case 12: //Flavour
                // Flavour reuses the back-key path, so the back key and the button lead to the
                // same screen.
                onBackPressed();
                pendingAction = 0;
                break;

        }
    }

    /**
     * Shows the banner at once if it is already loaded, otherwise requests it. The listener shows
     * it again on every state change, whatever the loaded flag says.
     */
    void loadAds() {
        if (!adsApplication.bannerLoaded) {
            adsApplication.loadBanner(getApplicationContext(), true);
        } else {
            adsApplication.showBanner(ActivityEnd.this, (LinearLayout) findViewById(R.id.adLayout), "end");
        }
        adsApplication.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onBannerStateChanged(boolean loaded) {
                adsApplication.showBanner(ActivityEnd.this, (LinearLayout) findViewById(R.id.adLayout), "end");
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivityEnd.this, ActivitySelectBeer.class);
        // Clearing the task removes this screen and the ones under it, so the selection screen
        // starts as the only one in the new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // "END" makes the selection screen reload its ads; the interstitial flag decides whether
        // it shows its home ad.
        intent.putExtra("FROM", "END");
        intent.putExtra("IsFromInterstitial", fromInterstitial);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end);

        adsApplication = (AdsApplication) getApplication();

        AppRater.trackLaunch(this);
        // The callback passes the preferences editor on to the application's review request.
        new AppRater().setEditorCallback(new AppRater.EditorCallback() {
            @Override
            public void onEditorReady(SharedPreferences.Editor editor) {
                adsApplication.requestReview(ActivityEnd.this, editor);
            }
        });

        adsApplication.showAd(this, "end");

        findViewById(R.id.rlReplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disabled for one second so a double tap cannot store the action twice or start
                // two ads.
                view.setEnabled(false);
                // Stored before the branch because the deferred path reads this field from the ad
                // listeners.
                pendingAction = 11;
                if (adsApplication.isInterstitialLoaded() && adsApplication.isTimerCompleted()) {
                    // The action now waits for the ad-closed listener below.
                    adsApplication.showAd(ActivityEnd.this, "end_replay");
                } else {
                    runPendingAction(pendingAction);
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });
        findViewById(R.id.rlFlavour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                pendingAction = 12;
                // Same gating as replay, with action 12 and its own ad tag.
                if (adsApplication.isInterstitialLoaded() && adsApplication.isTimerCompleted()) {
                    adsApplication.showAd(ActivityEnd.this, "end_flavour");
                } else {
                    runPendingAction(pendingAction);
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
            }
        });

        adsApplication.setInterstitialClosedListener(new AdsApplication.InterstitialClosedListener() {
            @Override
            public void onInterstitialClosed() {
                fromInterstitial = true;
                runPendingAction(pendingAction);
            }
        });

        adsApplication.setInterstitialListener(new AdsApplication.InterstitialListener() {
            @Override
            public void onInterstitialStateChanged(boolean loaded) {
                // A change to not loaded also runs the waiting action, so a click does not wait on
                // an ad that is not there; with action 0 nothing happens.
                if (!loaded) {
                    runPendingAction(pendingAction);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen refreshes the banner.
        loadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application object outlives this activity, so its listeners are cleared here to stop
        // them acting on a destroyed screen.
        adsApplication.setInterstitialClosedListener(null);
        adsApplication.setInterstitialListener(null);
    }

}
