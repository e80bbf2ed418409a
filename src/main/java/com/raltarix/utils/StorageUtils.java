package com.raltarix.utils;

import android.os.Environment;

/**
 * Folders on external storage where the app saves its output.
 */
public class StorageUtils {
    // saved videos
    public static final String FOLDER_APP =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoSound";
    // saved MP3s
    public static final String FOLDER_AUDIO = FOLDER_APP + "/Audio";
}
