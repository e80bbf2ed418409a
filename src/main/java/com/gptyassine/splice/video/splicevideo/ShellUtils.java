/*
 * Runs a command in the given folder and blocks the calling thread until it ends. Its stdout and
 * stderr go to the callback line by line through a single reader.
 */
package com.gptyassine.splice.video.splicevideo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Runs a command line, handing each line it prints and then its exit code to a ShellCallback.
 */
public class ShellUtils {

    public interface ShellCallback {
        void shellOut(String shellLine);

        void processComplete(int exitValue);
    }

    public static void execProcess(List<String> cmds, File dir, ShellCallback sc)
            throws IOException, InterruptedException {
        // Merging stderr into stdout lets one reader drain both, so the process cannot stall on an
        // unread error pipe.
        Process process = new ProcessBuilder(cmds).directory(dir).redirectErrorStream(true).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sc.shellOut(line);
            }
        }
        // waitFor runs only after the output ends, so processComplete always comes after the last
        // shellOut.
        sc.processComplete(process.waitFor());
    }
}
