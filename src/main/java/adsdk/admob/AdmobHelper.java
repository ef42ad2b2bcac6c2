package adsdk.admob;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * AdMob ads are shown only while the device has a connected network.
 */
public class AdmobHelper {

    public AdmobHelper(Activity activity) {
    }

    public boolean canShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
