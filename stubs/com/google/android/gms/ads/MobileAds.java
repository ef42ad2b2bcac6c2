// Stand-in for the AdMob SDK's MobileAds: there is no ad service to initialise or configure.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
