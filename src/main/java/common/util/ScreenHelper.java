package common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

/**
 * Screen size, and the store and social pages that the menu and the adapters open.
 */
public class ScreenHelper {

    private Activity activity;

    public ScreenHelper(Activity pActivity) {
        activity = pActivity;
    }

    /**
     * @return {width, height} in pixels
     */
    public int[] getScreenSize() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public void rateApp() {
        openUrl("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    public void openFacebookPage(String pageName) {
        openUrl("https://www.facebook.com/" + pageName);
    }

    /**
     * A full URL opens as it is; a name opens that profile.
     */
    public void openInstagram(String nameOrUrl) {
        if (nameOrUrl.startsWith("http")) {
            openUrl(nameOrUrl);
        } else {
            openUrl("https://www.instagram.com/" + nameOrUrl);
        }
    }

    public void openMoreApps(String developerName) {
        openUrl("https://play.google.com/store/apps/developer?id=" + Uri.encode(developerName));
    }

    private void openUrl(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
