package com.gptyassine.splice.video.splicevideo;

/**
 * The sound picked to go on the video.
 */
public class AddSound {
    // path of the picked audio file
    public static String fileAudio;
}
