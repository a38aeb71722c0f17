/*
 * Shows captured frames in a list, each pairing a small bitmap with a text file. Both come from
 * temporary folders under the parent path passed in the launching intent. The list is built once
 * and handed back through the non-configuration instance, so a rotation reuses it instead of
 * reading the folders again.
 */
package com.zenvetra;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.zenvetra.model.PreviewItem;
import com.zenvetra.model.PreviewListAdapter;
import com.zenvetra.utils.VideoUtility;

import java.util.ArrayList;

public class CapturedImagePreviewActivity extends Activity {
	public static final String FILE_PARENT_PATH = "fileParentPath";
	private ArrayList<PreviewItem> previewItems;
	private ListView previewList;
	private String fileParentPath;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        
        getWindow().setBackgroundDrawable(null);
        
        // Non-null only when the activity is recreated after a configuration change; it is the
        // list returned by onRetainNonConfigurationInstance.
        previewItems = (ArrayList<PreviewItem>) getLastNonConfigurationInstance();
        
        if(previewItems == null){
        	loadPreviewItems();
        }
        
        previewList = (ListView) findViewById(R.id.preview_list);
        PreviewListAdapter previewAdapter = new PreviewListAdapter(this, previewItems);
	
        previewList.setAdapter(previewAdapter);
    }
    
    private void loadPreviewItems(){
    	previewItems = new ArrayList<PreviewItem>();
    	
    	fileParentPath =  getIntent().getStringExtra(FILE_PARENT_PATH);
    	
    	String picDir = VideoUtility.getTempSmallBmpFolder(fileParentPath);
    	String txtDir = VideoUtility.getTempTxtFolder(fileParentPath);
    	
    	String[] picFiles = VideoUtility.listInCaptureOrder(picDir);
    	String[] txtFiles = VideoUtility.listInCaptureOrder(txtDir);
    	
    	// Pictures and texts are paired by index in capture order, and extras in the longer
    	// listing are dropped. For example, 5 pictures and 3 texts give 3 items. If either listing
    	// is null, the list stays empty.
    	if(picFiles != null && txtFiles != null){
	    	for(int i = 0; i < picFiles .length && i < txtFiles.length; i++){
	    		PreviewItem item = new PreviewItem(Uri.parse(picDir + "/" + picFiles[i]), 
	    				txtDir + "/" + txtFiles[i]);
	    		
	    		previewItems.add(item);
	    	}
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
  
    @Override
    public ArrayList<PreviewItem> onRetainNonConfigurationInstance() {
    	return previewItems;
    }
}
