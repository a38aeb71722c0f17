/*
 * Renames a video from a text field. After checking the name, it writes the thumbnail under the
 * new name, moves the video file, then updates the video object, its stored path and the list.
 * Both new paths come from rename, which swaps the name only in the file name.
 */
package com.zenvetra.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoList;
import com.zenvetra.model.VideoListAdapter;
import com.zenvetra.utils.VideoUtility;

import java.io.File;
import java.io.FileOutputStream;

public class RenameDialog extends EditVideoAbstractDialog {

    public static final String RENAME_SUCCESSFUL_ALERT = "Rename successful";
    public static final String EMPTY_TEXT_ALERT = "Please enter a new name";
    public static final String DUPLICATE_ALERT = "This name already exists. Please enter another";

    private Button ok;
    private Button cancel;
    private TextView alert;
    private EditText newName;
    private VideoList videoList;

    public RenameDialog(LaunchActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename);

        //initialize
        alert = (TextView) findViewById(R.id.rename_alert);
        newName = (EditText) findViewById(R.id.new_name);
        ok = (Button) findViewById(R.id.rename_dialog_ok_btn);
        cancel = (Button) findViewById(R.id.rename_dialog_cancel_btn);

        // The field is prefilled with the current name, so pressing OK without edits takes the
        // unchanged-name branch and closes without touching any file.
        newName.setText(video.getName());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClicked();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClicked();
            }
        });

        setTitle("Rename Video");
    }

    private void okClicked() {
        // Checks run in order: empty text shows an alert, an unchanged name just closes, and a
        // name that VideoUtility.search reports as existing shows the duplicate alert. Each of
        // these returns before any file is changed.
        String nameStr = newName.getText().toString();

        /****** check new name valid *******/
        if (nameStr.isEmpty()) {
            alert.setText(EMPTY_TEXT_ALERT);
            return;
        } else if (nameStr.equals(video.getName())) {
            dismiss();
            return;
        } else if (VideoUtility.search(nameStr)) {
            alert.setText(DUPLICATE_ALERT);
            return;
        }

        String oldpath = video.getThumbDir();
        // Only the file name is renamed; e.g. "/thumbs/clip.jpg" renamed to "trip" becomes
        // "/thumbs/trip.jpg".
        String newpath = rename(oldpath, video.getName(), nameStr);

        File oldFile = new File(oldpath);
        File newFile = new File(newpath);

        //write the thumbnail under the new name
        Bitmap map = BitmapFactory.decodeFile(video.getThumbDir());
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(newFile);
            // A null bitmap from decodeFile makes this call throw; the exception is caught and
            // written stays false.
            written = map.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed close is treated like a failed write, so the old thumbnail is kept.
                    written = false;
                }
            }
        }
        // Without a new thumbnail the video keeps its old one.
        if (!written)
            newpath = oldpath;

        //the new file
        String fileoldpath = video.getPath();
        String filenewpath = rename(fileoldpath, video.getName(), nameStr);
        String srcPath = VideoAndFileUtils.getRealPathFromURI(video.getUri());
        // The source comes from the video's URI, while the target is rename applied to its stored
        // path, so the file lands in the stored path's folder under the new name.
        VideoAndFileUtils.moveFile(srcPath, filenewpath);

        video.setName(nameStr);
        video.setPath(filenewpath);
        // The thumbnail path stays the old one when the write failed. That also skips deleting the
        // old thumbnail below, since it would then be the only copy.
        video.setThumbDir(newpath);

        //update the stored file path
        VideoUtility.updateVideoFilePath(video, fileoldpath);

        //remove old thumbnail
        if (!newpath.equals(oldpath))
            oldFile.delete();

        //alert success
        activity.showAlertDialog(RENAME_SUCCESSFUL_ALERT);

        adapter.notifyDataSetChanged();

        cancelClicked();

        if (map != null)
            map.recycle();
    }

    /**
     * Replaces the old name in the path's file name only: "/Videos/s.mp4" with "s" renamed to
     * "Hop" gives "/Videos/Hop.mp4". A file name without the old name is kept.
     */
    static String rename(String path, String oldName, String newName) {
        // Searching from the last '/' keeps folder names intact; with no '/' the index is -1 and
        // the search starts at 0. Only the first match is replaced: "/a/ss.mp4" with "s" renamed
        // to "Hop" gives "/a/Hops.mp4".
        int at = path.indexOf(oldName, path.lastIndexOf('/'));
        return at < 0 ? path : path.substring(0, at) + newName + path.substring(at + oldName.length());
    }

    /**
     * Dismisses the activity's edit dialog as well as this one; used both for Cancel and after a
     * successful rename.
     */
    private void cancelClicked() {
        activity.getEditVideoDialog().dismiss();
        dismiss();
    }

    @Override
    public void setVideo(VideoData video, VideoListAdapter adapter, VideoList videoList) {
        super.setVideo(video, adapter);
        this.videoList = videoList;
    }

}
