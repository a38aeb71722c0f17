/*
 * Offers actions on the activity's cropped image: email it as an attachment, upload it to
 * Facebook, or save it to the gallery. Email, gallery and Cancel always close the dialog, while
 * the Facebook action closes it only when a network is available. All image access goes through
 * the PictureSharingActivity passed in.
 */
package com.zenvetra.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldenix.utils.Command;
import com.daldenix.utils.FacebookUtility;
import com.daldenix.utils.MLog;
import com.daldenix.utils.NetworkUtility;
import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.PictureSharingActivity;
import com.zenvetra.R;
import com.zenvetra.utils.VideoUtility;

import java.io.File;

public class SharePictureDialog extends CusDialog {
	
	private Button email;
	private Button shareFacebook;
	private Button saveGallery;
	private Button cancel;
    
	public static final String DEFAULT_SHARED_IMAGE_NAME = "Shared Image.jpg";
	
	public static final String DELETE_VIDEO_ALERT = "Are you sure to delete this video?";
    
    /**
     * Kept as PictureSharingActivity to reach getCropImage and saveToGallery.
     */
    private PictureSharingActivity activity;
    
    public SharePictureDialog(PictureSharingActivity activity) {
		super(activity);
		this.activity = activity;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_picture_sharing);

        //initialize
        email = (Button) findViewById(R.id.email);
        
        shareFacebook = (Button)findViewById(R.id.share_facebook);

        saveGallery = (Button)findViewById(R.id.save_gallery);
        cancel = (Button)findViewById(R.id.cancel_btn);

        setTitle("Save Image");

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailClicked();
            }
        });

        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFacebookClicked();
            }
        });
        
        saveGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGalleryClicked();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void emailClicked() {
    	//generate image 
    	Bitmap cropImg = activity.getCropImage();
    	// The image is written to one fixed file name in the app folder, so each email overwrites
    	// the previous copy.
    	String appPath = VideoUtility.getAppDirInSdCard() + DEFAULT_SHARED_IMAGE_NAME;
    	VideoAndFileUtils.generateImageFile(cropImg, new File(appPath), Bitmap.CompressFormat.JPEG, 100);
    	
    	//send an email
    	//attachment file is image
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, 
    									Uri.fromParts("mailto","", null));
    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Image for you");
    	Uri uri = Uri.parse("file://" + appPath);
    	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
    	
    	// Started from the activity with request code 5, so any result goes to the activity's
    	// onActivityResult.
    	activity.startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), 5);
    	
    	dismiss();
    }
    
    public void shareFacebookClicked() {
    	//network available 
    	if(NetworkUtility.isNetworkAvailableWithAlert(activity)) {
    		MLog.a("share facebook clicked");
    		
    		// The upload runs in the login callback and reads the crop image at that time, not
    		// when the button was tapped.
    		FacebookUtility.login(activity, new Command() {
    			@Override
    			public void perform() {
    				FacebookUtility.uploadImage(activity, activity.getCropImage(), R.drawable.app_icon);
    			}
    		});
    		
    		// Closes right after login starts, without waiting for the upload; with no network the
    		// dialog stays open.
    		dismiss();
    	}
    }
    
    public void saveGalleryClicked() {
        activity.saveToGallery();
        dismiss();
    }
    
}
