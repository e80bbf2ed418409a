package ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for an interstitial ad service: no ad network is rebuilt here, and no ad is shown.
 * It only logs the request so that the app's code runs on.
 */
public class InterstitialAds {

    public static void show(Activity activity) {
        Log.i("InterstitialAds", "ad stand-in: no interstitial ad for " + activity.getClass().getSimpleName());
    }
}
