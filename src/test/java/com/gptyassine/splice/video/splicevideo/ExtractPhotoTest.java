/*
 * Runs the start activity under Robolectric and drives it the way a user does: it answers the
 * picker intents with file URIs, types names into the save dialogs and clicks OK or Cancel. Real
 * ffmpeg makes a one-second video with sound, a silent video and a WAV tone once per JVM, and
 * ffprobe then checks which streams each output holds. finishTask lets the background job end
 * before the test checks toasts, files and the next started activity. ScanShadow completes every
 * media scan at once, so the save flow can reach its end.
 */
package com.gptyassine.splice.video.splicevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.raltarix.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Drives the start activity as a user does, on media made with ffmpeg's lavfi inputs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExtractPhotoTest.ScanShadow.class)
public class ExtractPhotoTest {
    /**
     * These fields are static so the media is made once and reused, since each test runs on a new
     * instance.
     */
    private static File video, silentVideo, sound;
    private ExtractPhoto activity;

    /** A media scanner that reports each scan as done. */
    @Implements(MediaScannerConnection.class)
    public static class ScanShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The callback runs at once with the first path and a null URI, so code waiting for
            // the scan goes on in the same pass.
            callback.onScanCompleted(paths[0], null);
        }
    }

    @Before
    public void setUp() throws Exception {
        if (video == null) {
            File dir = Files.createTempDirectory("media").toFile();
            video = new File(dir, "video.mp4");
            silentVideo = new File(dir, "silent.mp4");
            sound = new File(dir, "sound.wav");
            // This makes a 64x64 test pattern at 10 frames per second for one second, muxed with a
            // one-second sine tone; -shortest ends the file when the shorter input ends.
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=d=1:s=64x64:r=10", "-f", "lavfi",
                    "-i", "sine=d=1", "-pix_fmt", "yuv420p", "-shortest", video.getPath());
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=d=1:s=64x64:r=10", "-pix_fmt", "yuv420p",
                    silentVideo.getPath());
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=1", sound.getPath());
        }
        // An earlier failed mix leaves this field set, and jobMixesSound later expects it to be
        // null.
        AddSound.fileAudio = null;
        // Clears earlier outputs so the name checks and the folder listing start empty; onCreate
        // in the next line makes the folders again.
        run("rm", "-rf", StorageUtils.FOLDER_APP);
        // setup() runs onCreate, which has already started the video picker that pick() answers.
        activity = Robolectric.buildActivity(ExtractPhoto.class).setup().get();
    }

    @Test
    public void jobExtractsMp3() throws Exception {
        pick(video, "video/*");
        // The assertion below expects the spaces to be dropped from the typed name, giving
        // mysong.mp3.
        save(R.id.buttonMp3, " my song ");
        finishTask();
        assertEquals("audio", streams(new File(StorageUtils.FOLDER_AUDIO, "mysong.mp3")));
        assertOpened(MySoundActivity2.class);
    }

    @Test
    public void jobRemovesSound() throws Exception {
        pick(video, "video/*");
        save(R.id.buttonRemoveSound, "nosound");
        finishTask();
        assertEquals("video", streams(new File(StorageUtils.FOLDER_APP, "nosound.mp4")));
        assertOpened(VideoNoSoundActivity2.class);
    }

    @Test
    public void jobMixesSound() throws Exception {
        // A silent source means a later "video audio" result proves that the audio stream came
        // from the picked sound.
        pick(silentVideo, "video/*");
        activity.findViewById(R.id.buttonAddSound).performClick();
        pick(sound, "audio/*");
        // Passing 0 is right here because the audio pick has already opened the mix dialog.
        save(0, "mixed");
        finishTask();
        assertEquals("video audio", streams(new File(StorageUtils.FOLDER_APP, "mixed.mp4")));
        assertOpened(VideoNoSoundActivity2.class);
        assertNull(AddSound.fileAudio);
    }

    @Test
    public void failedJobGivesToastKeepsScreenAndLeavesNoFile() throws Exception {
        // The file does not exist, so each of the three ffmpeg jobs below fails on its input.
        pick(new File(video.getParentFile(), "gone.mp4"), "video/*");
        save(R.id.buttonMp3, "a");
        assertFailed("Mp3 extraction failed", new File(StorageUtils.FOLDER_AUDIO, "a.mp3"));
        save(R.id.buttonRemoveSound, "b");
        assertFailed("Sound removal failed", new File(StorageUtils.FOLDER_APP, "b.mp4"));
        activity.findViewById(R.id.buttonAddSound).performClick();
        pick(sound, "audio/*");
        save(0, "c");
        assertFailed("Sound and Video combining failed", new File(StorageUtils.FOLDER_APP, "c.mp4"));
        // After a failed mix the picked path stays set, unlike the success case, where it is
        // cleared.
        assertEquals(sound.getPath(), AddSound.fileAudio);
    }

    @Test
    public void emptyOrTakenNameGivesToastAndStartsNoTask() throws Exception {
        pick(video, "video/*");
        save(R.id.buttonRemoveSound, "   ");
        assertRefused("Please enter a file name");
        new File(StorageUtils.FOLDER_APP, "taken.mp4").createNewFile();
        // Passing 0 reuses the dialog, which stays open after a refusal.
        save(0, "taken");
        assertRefused("File name already existed");
        // Cancel closes the remove-sound dialog, so the MP3 button's dialog becomes the latest
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        new File(StorageUtils.FOLDER_AUDIO, "taken.mp3").createNewFile();
        save(R.id.buttonMp3, "taken");
        assertRefused("File name already existed");
        // Both placeholder files still have zero length, which shows that no job overwrote them.
        assertEquals(0, new File(StorageUtils.FOLDER_APP, "taken.mp4").length());
        assertEquals(0, new File(StorageUtils.FOLDER_AUDIO, "taken.mp3").length());
    }

    @Test
    public void offeredNameHasNoExtensionAndCancelWritesNothing() {
        pick(video, "video/*");
        activity.findViewById(R.id.buttonMp3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String offered = ((EditText) dialog.findViewById(R.id.edit_file_name)).getText().toString();
        // The offered name must be exactly Audio_, eight digits, an underscore and six digits,
        // with no .mp3 extension.
        assertTrue(offered, offered.matches("Audio_\\d{8}_\\d{6}"));
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, new File(StorageUtils.FOLDER_AUDIO).list().length);
        assertNull(ShadowToast.getLatestToast());
    }

    private void pick(File file, String type) {
        // This takes the last intent started for a result and checks that it is a picker of the
        // expected type before answering it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    // clicks the button (0: the dialog is already open), types the name and clicks OK
    private void save(int button, String name) {
        if (button != 0) {
            activity.findViewById(button).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_file_name)).setText(name);
        dialog.findViewById(R.id.buttonOK).performClick();
    }

    private void assertRefused(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // When no progress dialog is present, no job has started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void assertFailed(String toast, File out) throws Exception {
        finishTask();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(out.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    // waits for the background work, then runs what it posted to the main thread
    private static void finishTask() throws Exception {
        // The serial executor runs its tasks one at a time in order, so this empty task finishes
        // only after the job queued before it; get waits up to two minutes for that.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(2, TimeUnit.MINUTES);
        // Runs the callbacks the job posted to the main looper, such as the toast and the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOpened(Class<? extends Activity> next) {
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful save finishes the start activity.
        assertTrue(activity.isFinishing());
    }

    private static String streams(File file) throws Exception {
        // ffprobe prints one codec_type line per stream, which is joined with spaces to give, for
        // example, "video audio".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                file.getPath()).trim().replace('\n', ' ');
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test, with the command's merged output as the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
