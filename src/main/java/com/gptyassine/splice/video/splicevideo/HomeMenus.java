/*
 * Hands the given activity to InterstitialAds.show, which logs its simple class name.
 */
package com.gptyassine.splice.video.splicevideo;

import android.app.Activity;

import ads.InterstitialAds;

public class HomeMenus {

    public static void showInterAds(Activity activity) {
        InterstitialAds.show(activity);
    }
}
