/*
 * Asks for an audio file name, then writes an mp3 made from the video in ExtractPhoto.fileIn into
 * the audio folder and opens MySoundActivity2. onCreate has to run before onClick, because it
 * supplies the default name and the InputMethodManager. On OK the name is validated, the dialog
 * closes, and the full path under StorageUtils.FOLDER_AUDIO is passed to TaskSaveMp3 through the
 * shared fileName field. The task runs CoreControl.convertToMp3 behind a progress dialog.
 * Afterwards it either deletes the output and reports failure, or has the media scanner index the
 * file and then switches activities.
 */
package com.raltarix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gptyassine.splice.video.splicevideo.CoreControl;
import com.gptyassine.splice.video.splicevideo.ExtractPhoto;
import com.gptyassine.splice.video.splicevideo.HomeMenus;
import com.gptyassine.splice.video.splicevideo.MySoundActivity2;
import com.gptyassine.splice.video.splicevideo.R;
import com.gptyassine.splice.video.splicevideo.ShellUtils;
import com.raltarix.utils.MovieUtils;
import com.raltarix.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class DialogSaveMp3 extends Dialog implements View.OnClickListener {

    public static final String EXTRA_SUCCESS = "filePath";
    private Button btnCancel, buttonOK;
    private EditText etFileName;

    /**
     * Bare name during editing, then the full mp3 path that TaskSaveMp3 reads; null means no name
     * is set.
     */
    private String fileName;
    private Activity ctx;
    private InputMethodManager imm;

    // constructors
    public DialogSaveMp3(final Context context) {
        super(context);
        // Passing anything but an Activity makes this cast throw ClassCastException.
        this.ctx = (Activity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // transparent window background
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.audio_file_name);

        btnCancel = findViewById(R.id.buttonCancel);
        buttonOK = findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        etFileName = findViewById(R.id.edit_file_name);
        etFileName.requestFocus();

        // Type 1 asks for an audio default name, and any ".mp3" suffix is stripped before it is
        // shown.
        if (fileName == null) {
            fileName = MovieUtils.genFileName(1);
            fileName = fileName.replace(".mp3","");
        }

        etFileName.setText(fileName);
        // Selecting the whole default lets the first keystroke replace it.
        etFileName.setSelection(0, fileName.length());
        imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up; onClick toggles it back for either button.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onClick(final View v) {

        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

        switch (v.getId()) {
            case R.id.buttonOK:
                fileName = etFileName.getText().toString();
                fileName = fileName.trim();
                // Example: " my song " becomes "my song" after trim and then "mysong".
                fileName = fileName.replace(" ", "");

                // Input of only spaces is empty at this point, so it is refused and the dialog
                // stays open.
                if (fileName.length() <= 0) {
                    Toast.makeText(ctx, "Please enter a file name", Toast.LENGTH_LONG).show();
                    fileName = null;
                    return;
                }

                // Type 1 is the audio code also used for the default name.
                fileName = MovieUtils.creatFileName(
                        fileName, 1);

                // The check uses the mp3 variant here; a taken name returns early with the dialog
                // still open.
                if (MovieUtils.isExistFileMp3(fileName)) {
                    Toast.makeText(ctx, "File name already existed", Toast.LENGTH_LONG).show();
                    fileName = null;
                    return;
                }

                // The dialog closes only once the name is checked, so a refused name can be
                // corrected.
                try {
                    if (isShowing())
                        dismiss();
                } catch (Exception e) {
                }
                // The output goes under FOLDER_AUDIO, while CoreControl is still given FOLDER_APP
                // below.
                fileName = StorageUtils.FOLDER_AUDIO + File.separator + fileName;
                try {
                    // An empty file is created at the target first; an IOException is only printed
                    // and extraction still runs.
                    new File(fileName).createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                new TaskSaveMp3().execute();

                break;
            case R.id.buttonCancel:
                try {
                    if (isShowing())
                        dismiss();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * failed changes only through the callback or an exception; every other outcome is taken as
     * success.
     */
    class TaskSaveMp3 extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        boolean failed;

        @Override
        protected void onPreExecute() {
            if (dialog == null) {
                dialog = new ProgressDialog(ctx);
                dialog.setMessage("Mp3 is extracting...");
                // Outside taps cannot close the progress dialog; onPostExecute or the scan
                // callback does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The source is the static ExtractPhoto.fileIn, so it must be set before OK is
                // pressed.
                CoreControl core = new CoreControl(ctx, new File(StorageUtils.FOLDER_APP));
                // Output is ignored; a nonzero exit value marks the extraction as failed.
                core.convertToMp3(ExtractPhoto.fileIn, fileName, new ShellUtils.ShellCallback() {

                    @Override
                    public void processComplete(int exitValue) {
                        // Exit value 0 means success; 1, for example, sets failed.
                        failed = exitValue != 0;
                    }

                    @Override
                    public void shellOut(String shellLine) {
                    }
                });
            } catch (final Exception e) {
                // An exception from setup or the call is logged and also counts as failure.
                failed = true;
                Log.e("Photo Save Dialog", "" + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (failed) {
                // Removes the file made in onClick, so a failed extraction leaves nothing under
                // the chosen name.
                new File(fileName).delete();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(ctx, "Mp3 extraction failed", Toast.LENGTH_LONG).show();
                return;
            }
            // This is to tell the MediaScanner to index the new file
            MediaScannerConnection.scanFile(ctx.getApplicationContext(),
                    new String[]{
                            fileName
                    }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            try {
                                // Dismissed only while the activity is not finishing; errors from
                                // dismiss are ignored.
                                if (dialog != null && dialog.isShowing()
                                        && !ctx.isFinishing())
                                    dialog.dismiss();
                            } catch (Exception e) {
                            }
                            Intent intent = new Intent();
                            intent.setClass(ctx, MySoundActivity2.class);
                            ctx.startActivity(intent);
                            // The ads call is posted to the main thread whatever thread delivers
                            // the scan callback; the host activity then finishes.
                            ctx.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    HomeMenus.showInterAds(ctx);
                                }
                            });
                            ctx.finish();
                        }
                    });
            super.onPostExecute(result);
        }
    }
}
