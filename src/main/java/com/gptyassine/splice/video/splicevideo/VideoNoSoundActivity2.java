package com.gptyassine.splice.video.splicevideo;

import android.app.Activity;

/**
 * Opened after a video is saved.
 */
public class VideoNoSoundActivity2 extends Activity {
}
