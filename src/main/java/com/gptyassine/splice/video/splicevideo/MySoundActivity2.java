package com.gptyassine.splice.video.splicevideo;

import android.app.Activity;

/**
 * Opened after an MP3 is saved.
 */
public class MySoundActivity2 extends Activity {
}
