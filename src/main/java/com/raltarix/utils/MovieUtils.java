package com.raltarix.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Output file names: type 1 is an MP3, type 2 an MP4.
 */
public class MovieUtils {

    // a name made from the current time, with the extension of the type
    public static String genFileName(int type) {
        // Example: type 1 gives Audio_yyyyMMdd_HHmmss.mp3. Two calls in the same second give the
        // same name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return creatFileName((type == 1 ? "Audio_" : "Video_") + time, type);
    }

    public static String creatFileName(String name, int type) {
        // Any type other than 1, such as 2 or 0, gives .mp4.
        return name + (type == 1 ? ".mp3" : ".mp4");
    }

    public static boolean isExistFileVideo(String fileName) {
        return new File(StorageUtils.FOLDER_APP, fileName).exists();
    }

    public static boolean isExistFileMp3(String fileName) {
        return new File(StorageUtils.FOLDER_AUDIO, fileName).exists();
    }
}
