/*
 * Shows a menu dialog of outward links and a burp-sound toggle. onCreate inflates the layout,
 * wires each row to this class's click handler and shows the toggle's stored state from
 * SharedPrefs; onStart sizes the window to three quarters of the screen width and half its height.
 * A click on a row runs its action (rate, Facebook page, Instagram, more apps, or flipping the
 * stored sound flag) and then dismisses the dialog. screenHelper and preferences are created in
 * onCreate, so clicks depend on it having run.
 */
package com.aldabex.beerprank.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aldabex.beerprank.AdsApplication;
import com.aldabex.beerprank.R;
import com.aldabex.beerprank.customview.CTextView;
import com.aldabex.beerprank.utils.SharedPrefs;

import common.util.ScreenHelper;

public class MoreDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    private ScreenHelper screenHelper;
    private WindowManager.LayoutParams layoutParams;

    private SharedPrefs preferences;

    public MoreDialog(Activity pActivity) {
        super(pActivity);
        activity = pActivity;

        // requestFeature has to run before any content is set, so it sits here ahead of onCreate's
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // Replaces the default dialog frame so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llRate:
                screenHelper.rateApp();
                break;

            case R.id.llLike:
                screenHelper.openFacebookPage(activity.getString(R.string.facebook_page_name));
                break;

            case R.id.llFollow:
                // The cast throws ClassCastException unless the application object is an
                // AdsApplication; the click is logged before the link is opened.
                AdsApplication adsApplication = (AdsApplication) activity.getApplication();
                adsApplication.logEvent("more_follow_us_on_instagram", "Clicked");
                // When the application has no Instagram URL, a fixed handle string is opened
                // instead.
                if (adsApplication.getInstagramUrl() != null)
                    screenHelper.openInstagram(adsApplication.getInstagramUrl());
                else
                    screenHelper.openInstagram("sample_studio");
                break;

            case R.id.llMoreApps:
                screenHelper.openMoreApps(activity.getString(R.string.play_store_more_apps));
                break;

            case R.id.llPrefNotifications:
                // The flag is read from storage on each tap, and the stored value, icon and label
                // are changed together so they stay in step.
                if (!preferences.getBoolean("PrefBurpSound")) {
                    preferences.setBoolean("PrefBurpSound", true);
                    ((ImageView) findViewById(R.id.ivNotifications)).setImageResource(R.drawable.ic_volume_on);
                    ((CTextView) findViewById(R.id.ctvNotifications)).setText(activity.getString(R.string.burp_sound_on));
                } else {
                    preferences.setBoolean("PrefBurpSound", false);
                    ((ImageView) findViewById(R.id.ivNotifications)).setImageResource(R.drawable.ic_volume_off);
                    ((CTextView) findViewById(R.id.ctvNotifications)).setText(activity.getString(R.string.burp_sound_off));
                }
                break;

            default:
                break;
        }
        // Runs after every case, so each tap, the sound toggle included, closes the dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more);

        screenHelper = new ScreenHelper(activity);

        preferences = new SharedPrefs(activity);

        findViewById(R.id.llPrefNotifications).setOnClickListener(this);

        findViewById(R.id.llMoreApps).setOnClickListener(this);

        findViewById(R.id.llRate).setOnClickListener(this);
        findViewById(R.id.llLike).setOnClickListener(this);
        findViewById(R.id.llFollow).setOnClickListener(this);

        // Mirrors the toggle's two branches so the first icon and label shown match the stored
        // flag.
        if (preferences.getBoolean("PrefBurpSound")) {
            ((ImageView) findViewById(R.id.ivNotifications)).setImageResource(R.drawable.ic_volume_on);
            ((CTextView) findViewById(R.id.ctvNotifications)).setText(activity.getString(R.string.burp_sound_on));
        } else {
            ((ImageView) findViewById(R.id.ivNotifications)).setImageResource(R.drawable.ic_volume_off);
            ((CTextView) findViewById(R.id.ctvNotifications)).setText(activity.getString(R.string.burp_sound_off));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.copyFrom(getWindow().getAttributes());

        int[] size = screenHelper.getScreenSize();
        // On a 1080 by 1920 screen this gives 1080 - 270 = 810 wide and 960 tall, centred.
        layoutParams.width = size[0] - size[0] / 4;
        layoutParams.height = size[1] / 2;
        layoutParams.gravity = Gravity.CENTER;

        getWindow().setAttributes(layoutParams);
    }
}
