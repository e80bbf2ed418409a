/*
 * Lets the user pick a video and then save its sound as an MP3, save it without sound, or pick an
 * audio file and put that sound on it. onCreate makes the output folders, wires the three buttons
 * and opens a video picker at once. Each picker returns through onActivityResult, which keeps the
 * picked path in a static field (fileIn or AddSound.fileAudio) where other classes can read it.
 * The MP3 and remove-sound buttons open a save dialog straight away, while add-sound first opens
 * an audio picker and shows the mix dialog only once an audio file comes back.
 */
package com.gptyassine.splice.video.splicevideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltarix.dialogs.DialogSaveMovie;
import com.raltarix.dialogs.DialogSaveMovie_MixSound;
import com.raltarix.dialogs.DialogSaveMp3;
import com.raltarix.utils.StorageUtils;

import java.io.File;

/**
 * The start: picks a video, then extracts its sound, removes it, or puts a picked sound on it.
 */
public class ExtractPhoto extends Activity implements View.OnClickListener {
    private static final int REQUEST_VIDEO = 1;
    private static final int REQUEST_AUDIO = 2;

    // path of the picked video
    public static String fileIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mkdirs also creates missing parent folders and just returns false when the folder
        // already exists, so calling it on every start is harmless.
        new File(StorageUtils.FOLDER_APP).mkdirs();
        new File(StorageUtils.FOLDER_AUDIO).mkdirs();
        setContentView(R.layout.extract_photo);
        findViewById(R.id.buttonMp3).setOnClickListener(this);
        findViewById(R.id.buttonRemoveSound).setOnClickListener(this);
        findViewById(R.id.buttonAddSound).setOnClickListener(this);
        // The picker opens before any button can be pressed, so fileIn is normally set first; a
        // cancelled pick leaves fileIn as it was, possibly null.
        pick("video/*", REQUEST_VIDEO);
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonMp3:
                new DialogSaveMp3(this).show();
                break;
            case R.id.buttonRemoveSound:
                new DialogSaveMovie(this).show();
                break;
            case R.id.buttonAddSound:
                pick("audio/*", REQUEST_AUDIO);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns here, leaving both stored paths unchanged and opening
        // no dialog.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == REQUEST_VIDEO) {
            // getPath gives the path part of the returned URI; for a file: URI this is the file's
            // path on disk.
            fileIn = data.getData().getPath();
        } else if (requestCode == REQUEST_AUDIO) {
            AddSound.fileAudio = data.getData().getPath();
            new DialogSaveMovie_MixSound(this).show();
        }
    }
}
