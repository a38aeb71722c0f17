/*
 * An activity that acts as a downloader client for the app's expansion files and holds a task that
 * unpacks them. xAPKS lists each expected expansion file with its main flag, version and byte
 * size. CopyTask first checks that every listed file exists with that size. It then opens the main
 * expansion zip, empties a folder named after the app on external storage, and writes each entry
 * into that folder under its bare file name. The three downloader callbacks have empty bodies.
 */
package com.zenvetra.expansion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Messenger;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.daldenix.utils.MLog;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.zenvetra.utils.ResourceUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoDownloaderActivity extends Activity implements IDownloaderClient {

    /**
     * CopyTask walks this table twice, once to check presence and once to copy, so an entry added
     * here takes part in both passes.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    1, // the version of the APK that the file was uploaded against
                    191696333L // the length of the file in bytes
            )
    };

    /**
     * Immutable description of one expansion file, used to build its expected file name and to
     * check its size.
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Inner class, so it can pass the enclosing activity to the Helpers and APKExpansionSupport
     * calls. The Context given to the constructor is used only for the progress dialog.
     */
    private class CopyTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private ProgressDialog mProgressDialog;

        public CopyTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (context != null) {
                // An indeterminate, non-cancelable dialog, so the user can't dismiss it while the
                // copy runs. onPostExecute closes it.
                mProgressDialog = ProgressDialog.show(context, "", "Downloading videos", true, false);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            //check if expansionfiles are available
            for (XAPKFile xf : xAPKS) {
                String fileName = Helpers.getExpansionAPKFileName(VideoDownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
                // The last argument false asks Helpers.doesFileExist not to delete a file whose
                // size does not match.
                boolean fileAvailable = Helpers.doesFileExist(VideoDownloaderActivity.this, fileName, xf.mFileSize, false);
                if (!fileAvailable) {
                    // A missing or wrong-sized file ends the task at once with true, and nothing
                    // is copied.
                    return true;
                }
            }

            //copy the expansion file entries into the app folder
            for (XAPKFile xf : xAPKS) {
                String fileName = Helpers.getExpansionAPKFileName(VideoDownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
                // Its return value is not kept; the zip actually read below comes from
                // APKExpansionSupport.
                Helpers.generateSaveFileName(VideoDownloaderActivity.this, fileName);
                try {
                    // Opens the main file of version 1 with patch version 0, which leaves out any
                    // patch file.
                    ZipResourceFile zrf = APKExpansionSupport.getAPKExpansionZipFile(VideoDownloaderActivity.this, 1, 0);

                    // The target is <external storage>/<app_name>. It is created if absent;
                    // otherwise its direct children are deleted first, so what remains comes from
                    // this pass.
                    File path = new File(Environment.getExternalStorageDirectory() + File.separator + ResourceUtils.app_name);
                    if (!path.exists()) {
                        File mPath = new File(path.getAbsolutePath());
                        mPath.mkdirs();
                    } else {
                        if (path.isDirectory()) {
                            String[] children = path.list();
                            MLog.a("file length:" + children.length);
                            for (int i = 0; i < children.length; i++) {
                                new File(path, children[i]).delete();
                            }
                        }
                    }

                    // Each entry is written under the last segment of its path, so
                    // "obb/a/clip.mp4" becomes <folder>/clip.mp4. Entries with the same name in
                    // different zip folders overwrite one another.
                    for (ZipResourceFile.ZipEntryRO entry : zrf.getAllEntries()) {
                        MLog.a("name:" + entry.mFileName);
                        DataInputStream inputStream = new DataInputStream(zrf.getInputStream(entry.mFileName));
                        try {
                            long compressedLength = entry.mCompressedLength;
                            MLog.a("compressedLength" + compressedLength);
                            String[] bits = entry.mFileName.split("/");
                            String lastOne = bits[bits.length - 1];
                            MLog.a("path:" + path + ":" + lastOne);
                            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(path + "/" + lastOne));
                            boolean copied = false;
                            try {
                                // Copies in 1 KB chunks until read returns -1 at the end of the
                                // entry.
                                byte data[] = new byte[1024];
                                int count;
                                while ((count = inputStream.read(data)) != -1) {
                                    outputStream.write(data, 0, count);
                                }
                                if (outputStream != null)
                                    outputStream.close();
                                // copied is set only after close succeeds. If reading, writing or
                                // closing throws, the finally block closes the stream quietly and
                                // deletes the partial file before the exception reaches the outer
                                // catch.
                                copied = true;
                            } finally {
                                if (!copied) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException ignored) {
                                    }
                                    new File(path, lastOne).delete();
                                }
                            }
                        } finally {
                            // The entry's input stream is closed whether or not its copy
                            // succeeded.
                            inputStream.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Any IOException stops the whole task with false; files already written in
                    // this pass stay in place.
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is null when no context was given, so it is checked before dismissing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

    }

    /**
     * These downloader client callbacks are empty, so progress, state changes and service
     * connection from the download service have no effect here.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo arg0) {

    }

    @Override
    public void onDownloadStateChanged(int arg0) {

    }

    @Override
    public void onServiceConnected(Messenger arg0) {

    }
}
