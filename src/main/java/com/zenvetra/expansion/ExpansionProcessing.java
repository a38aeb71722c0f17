/*
 * Runs once in the background to turn the app's expansion (obb) file into reference videos.
 * doInBackground looks in the app's obb folder on external storage and takes the first file listed
 * there. It copies that file into the reference video directory, unzips it in place, and hands the
 * unpacked "obb/" subfolder to VideoUtility for import. The copied file also acts as a marker:
 * when a file with the same name already sits in the reference directory, the whole step is
 * skipped. onPostExecute only logs.
 */
package com.zenvetra.expansion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.daldenix.utils.MLog;
import com.daldenix.utils.VideoAndFileUtils;
import com.daldenix.utils.ZappaApplication;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.utils.VideoUtility;

import java.io.File;

/**
 * Background task that initializes the reference videos from the expansion (obb) file.
 */
public class ExpansionProcessing extends AsyncTask<Void, Void, Void>{
    private Activity activity;
    private ProgressDialog progressDialog;

    public ExpansionProcessing(Activity activity){
        MLog.a("ExpansionProcessing - CONSTRUCTOR");

        this.activity = activity;
    }

    protected void onPreExecute(){
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The folder is <external storage>/Android/obb/<package name>/.
        File expansionObbDir = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + ZappaApplication.getAppContext().getPackageName() + "/");
        MLog.a("ExpansionProcessing - doInBackground - " + expansionObbDir.getAbsolutePath());
        // listFiles returns null when the folder is missing or can't be read, so the null check
        // below guards the [0] access as well.
        File[] obbFiles = expansionObbDir.listFiles();
        if(expansionObbDir.exists() && obbFiles != null && obbFiles.length > 0){
            MLog.a("ExpansionProcessing - initialize");
            // get file
            File expansionFile = obbFiles[0];
            // copy to local video destination
            String filepath = VideoProcessingUtils.getRefVideoDir() + expansionFile.getName();
            File videoFile = new File(filepath);
            // Only the presence of the copy is checked, not its size or content, so any file of
            // that name left from an earlier run stops the import.
            if(!videoFile.exists()) {
                MLog.a("ExpansionProcessing - start processing");
                // copy obb file to the reference video directory
                MLog.a("ExpansionProcessing - 1 " + expansionFile.getAbsolutePath() + " - " + filepath);
                VideoAndFileUtils.copyFile(expansionFile.getAbsolutePath(), filepath);

                // unzip obb file into the reference video directory
                MLog.a("ExpansionProcessing - 2 " + filepath + " - " + VideoProcessingUtils.getRefVideoDir());
                // Extraction has to follow the copy because it reads the copied file. The archive
                // is expected to unpack into an obb/ subfolder, which the next call reads.
                VideoAndFileUtils.unzip(filepath, VideoProcessingUtils.getRefVideoDir());

                // process the ref videos
                VideoUtility.insertRefVideosFromZip(VideoProcessingUtils.getRefVideoDir() + "obb/");

                MLog.a("ExpansionProcessing - finish processing");
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        MLog.a("ExpansionProcessing - onPostExecute");
    }

}
