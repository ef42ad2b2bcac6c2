/*
 * Cycles through the ad list one dialog per show() call: it takes the ad at index, advances index
 * modulo the list size, and then builds a Dialog from the inhouse_ad layout. A tap on the image
 * dismisses the dialog and opens the url, while tvClose only dismisses it. index belongs to the
 * instance, so the rotation carries on only while the same object is reused.
 */
package adsdk.inhouse.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.aldabex.beerprank.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import adsdk.inhouse.model.CustomAd;

/**
 * Shows one in-house ad over an activity: its banner image, which opens the ad's url when
 * tapped, and a close control. Each show takes the next ad of the list.
 */
public class InHouseInterstitialAd {

    private List<CustomAd> ads;
    private int theme;
    private int index = 0;

    /**
     * A theme of 0 makes Dialog fall back to the context's default dialog theme.
     */
    public InHouseInterstitialAd(Context context, List<CustomAd> pAds) {
        this(pAds, 0);
    }

    InHouseInterstitialAd(List<CustomAd> pAds, int pTheme) {
        ads = pAds;
        theme = pTheme;
    }

    public void show(final Activity activity) {
        final CustomAd ad = ads.get(index);
        // With three ads, index runs 0, 1, 2, 0; an empty list already fails at get.
        index = (index + 1) % ads.size();

        final Dialog dialog = new Dialog(activity, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inhouse_ad);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.ivAd);
        ImageLoader.getInstance().displayImage(ad.getAppsBanner(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
            }
        });
        dialog.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
