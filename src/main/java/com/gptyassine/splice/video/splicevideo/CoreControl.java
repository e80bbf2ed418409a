package com.gptyassine.splice.video.splicevideo;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ffmpeg jobs; each overwrites its output file and runs in the given folder.
 */
public class CoreControl {
    private final File workDir;

    public CoreControl(Context context, File workDir) {
        // Relative input and output paths in every job resolve against this folder.
        this.workDir = workDir;
    }

    // the sound of a video as an MP3
    public void convertToMp3(String videoIn, String mp3Out, ShellUtils.ShellCallback sc)
            throws IOException, InterruptedException {
        ffmpeg(sc, "-i", videoIn, "-vn", "-acodec", "libmp3lame", mp3Out);
    }

    // the video without its sound
    public void removeSound(String videoIn, String videoOut, ShellUtils.ShellCallback sc)
            throws IOException, InterruptedException {
        // -an drops every audio stream, and the picture is copied without re-encoding.
        ffmpeg(sc, "-i", videoIn, "-an", "-vcodec", "copy", videoOut);
    }

    // the video with the given sound in place of its own
    public void combineSoundVideo(String videoIn, String audioIn, String videoOut,
                                  ShellUtils.ShellCallback sc) throws IOException, InterruptedException {
        // The maps take the picture only from the first input and the sound only from the second.
        // -shortest ends the output with the shorter one, so a long sound does not lengthen the
        // video.
        ffmpeg(sc, "-i", videoIn, "-i", audioIn, "-map", "0:v", "-map", "1:a",
                "-vcodec", "copy", "-acodec", "aac", "-shortest", videoOut);
    }

    private void ffmpeg(ShellUtils.ShellCallback sc, String... args)
            throws IOException, InterruptedException {
        // -nostdin stops ffmpeg from reading standard input, so it cannot sit waiting on it. -y
        // overwrites an existing output without asking.
        List<String> cmds = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
        Collections.addAll(cmds, args);
        ShellUtils.execProcess(cmds, workDir, sc);
    }
}
