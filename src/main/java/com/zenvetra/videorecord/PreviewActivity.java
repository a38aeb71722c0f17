/*
 * Shows a list of captured thumbnails, each paired with a text file, from temporary folders under
 * a parent path passed in the launching intent. The list is built once and handed across
 * configuration changes through the retained non-configuration instance, so the folders are not
 * read again on rotation.
 */
package com.zenvetra.videorecord;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.zenvetra.R;
import com.zenvetra.model.PreviewItem;
import com.zenvetra.model.PreviewListAdapter;
import com.zenvetra.utils.VideoUtility;

import java.util.ArrayList;

public class PreviewActivity extends Activity {

    public static final String FILE_PARENT_PATH = "fileParentPath";

    private ArrayList<PreviewItem> previewItems;
    private ListView previewList;
    private String fileParentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        getWindow().setBackgroundDrawable(null);
        // Holds the list returned by onRetainNonConfigurationInstance before a configuration
        // change; it is null on a first launch, which triggers the folder scan.
        previewItems = (ArrayList<PreviewItem>) getLastNonConfigurationInstance();
        if (previewItems == null) {
            loadPreviewItems();
        }
        previewList = (ListView) findViewById(R.id.preview_list);
        PreviewListAdapter previewAdapter = new PreviewListAdapter(this, previewItems);
        previewList.setAdapter(previewAdapter);
    }

    private void loadPreviewItems() {
        previewItems = new ArrayList<PreviewItem>();
        fileParentPath = getIntent().getStringExtra(FILE_PARENT_PATH);
        String picDir = VideoUtility.getTempSmallBmpFolder(fileParentPath);
        String txtDir = VideoUtility.getTempTxtFolder(fileParentPath);
        String[] picFiles = VideoUtility.listInCaptureOrder(picDir);
        String[] txtFiles = VideoUtility.listInCaptureOrder(txtDir);
        if (picFiles != null && txtFiles != null) {
            // Files are paired by index in capture order. Extra files in the longer folder are
            // dropped, and a missing folder leaves the list empty.
            for (int i = 0; i < picFiles.length && i < txtFiles.length; i++) {
                // Each item holds a Uri for the image and a plain path string for the text file.
                previewItems.add(new PreviewItem(Uri.parse(picDir + "/" + picFiles[i]), txtDir + "/" + txtFiles[i]));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public ArrayList<PreviewItem> onRetainNonConfigurationInstance() {
        // Handed back through getLastNonConfigurationInstance in onCreate after the activity is
        // recreated.
        return previewItems;
    }

}
