package app.network;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records a click on an in-house banner: both package names are posted as a form to the
 * click-tracking address, off the main thread. A failure is logged and ignored.
 */
public class FormSubmitter {

    public static String submitUrl = "https://ads-config.example/BP/ALD/22/click";

    public FormSubmitter(Activity activity) {
    }

    public void submit(String appPackage, String adPackage) {
        Request request = new Request.Builder()
                .url(submitUrl)
                .post(new FormBody.Builder()
                        .add("app_package", appPackage)
                        .add("ad_package", adPackage)
                        .build())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("FormSubmitter", "click not recorded", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
