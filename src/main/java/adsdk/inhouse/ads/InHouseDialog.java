/*
 * The ads list and the activity are kept from construction and used only in onCreate, which runs
 * on the first show(). Each banner is loaded through the shared ImageLoader singleton. setExitMode
 * reads the layout's tvAction, so the dialog has to be shown before it is called, and exit mode
 * also needs setDismissListener to have run.
 */
package adsdk.inhouse.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldabex.beerprank.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import adsdk.inhouse.model.CustomAd;

/**
 * Lists in-house ads, an image each that opens the ad's url. In exit mode its control reads
 * Exit and calls the dismiss listener; otherwise it only closes the dialog.
 */
public class InHouseDialog extends Dialog {

    public interface OnDismissListener {
        void onDismiss();
    }

    private Activity activity;
    private List<CustomAd> ads;
    private OnDismissListener dismissListener;

    public InHouseDialog(Activity pActivity, List<CustomAd> pAds) {
        super(pActivity);
        activity = pActivity;
        ads = pAds;
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Call only after show(): before onCreate has set the layout, findViewById returns null. In
     * exit mode the dialog is not dismissed here; what follows is up to the listener.
     */
    public void setExitMode(final boolean exitMode) {
        TextView action = (TextView) findViewById(R.id.tvAction);
        action.setText(exitMode ? R.string.exit : R.string.close);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitMode) {
                    // Requires a listener from setDismissListener, since none is set by default.
                    dismissListener.onDismiss();
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects a window feature requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inhouse_dialog);

        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.llAds);
        // One view per ad, in list order, so an empty list leaves llAds empty; ad is final so each
        // click opens its own ad's url.
        for (final CustomAd ad : ads) {
            // Built with the activity as context, the same activity that later starts the url.
            ImageView imageView = new ImageView(activity);
            ImageLoader.getInstance().displayImage(ad.getAppsBanner(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
                }
            });
            adsLayout.addView(imageView);
        }
    }
}
