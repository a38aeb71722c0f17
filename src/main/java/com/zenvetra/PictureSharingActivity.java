/*
 * Shows a bitmap left by capture code in CaptureUtility.capturedBitmap, lets the user select a
 * region with CaptureImageRect, and saves that crop to the gallery. If the intent carries a
 * caption, it is stamped along the bottom of the crop. saveClicked locks orientation and shows
 * SharePictureDialog. saveToGallery first checks write-storage permission on API 23+; if it has to
 * ask, onRequestPermissionsResult calls saveToGallery again once everything is granted. Back press
 * drops both references to the shared bitmap.
 */
package com.zenvetra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.Size;
import com.quarotia.utils.CaptureUtility;
import com.zenvetra.view.CaptureImageRect;
import com.zenvetra.view.SharePictureDialog;

public class PictureSharingActivity extends Activity {
	public static final String SHARED_PIC_DIR = "sharedPic";
	public static final String SPEEDOMETER_CAPTION = "SPEEDOMETER_CAPTION";
	/**
	 * Request code that onRequestPermissionsResult matches to tell this request apart from others.
	 */
	private final int WRITE_EXTERNAL_PERMISSIONS_REQUEST = 1005;
	private SharePictureDialog dialog;
	private ImageView image;
	private CaptureImageRect captureImageRect;
	private Bitmap sharedBitmap;
	private TextView speedometerCaption;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_sharing_view);
		getWindow().setBackgroundDrawable(null);


		image = (ImageView) findViewById(R.id.image);
		dialog = new SharePictureDialog(this);
		captureImageRect = (CaptureImageRect)findViewById(R.id.capture_img_rect);
		
		// The bitmap is taken by reference from a static field, and releaseBitmap clears both
		// references on back press.
		sharedBitmap = CaptureUtility.capturedBitmap;
		image.setImageBitmap(sharedBitmap);
		
		String caption = getIntent().getStringExtra(SPEEDOMETER_CAPTION);
		// The caption view is bound only when a caption is supplied, so a non-null
		// speedometerCaption later selects the captioned output path.
		if(caption != null){
			speedometerCaption = (TextView) findViewById(R.id.speedometer_caption);
			speedometerCaption.setText(caption);
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		releaseBitmap();
	};
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
	        try {
	        	// Forwards results to the active Facebook session; any exception from that call is
	        	// ignored.
	        	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			} catch (Exception e) {
			}
	    }
	
	public void saveClicked(View v) {
		GeneralViewUtils.lockOrientation(this);
		dialog.show();
	}
	
	public Bitmap getCropImage() {
		Bitmap bitmap = null;
		// Draws the crop scaled into CaptureUtility's destination rectangle on a blank canvas of
		// the result size. The caption view is then drawn shifted so its bottom meets the
		// rectangle's bottom, e.g. bottom 800 and caption height 60 give a top of 740.
		if(speedometerCaption != null){
			Size resultSize = CaptureUtility.resultBitmapSize();
			bitmap = Bitmap.createBitmap((int)resultSize.width, (int)resultSize.height, Bitmap.Config.ARGB_8888);
			Canvas outputCanvas = new Canvas(bitmap);
			RectF destRect = CaptureUtility.getCaptureDestRect(captureImageRect);
			Bitmap bitmap1 = getCropImageWithoutCaption();
			outputCanvas.drawBitmap(bitmap1, null, destRect, null);
			
			// save/restore undo the translate after the caption is drawn.
			outputCanvas.save();
			outputCanvas.translate(0, destRect.bottom-speedometerCaption.getHeight());
			speedometerCaption.draw(outputCanvas);
			outputCanvas.restore();
		}
		else {
			bitmap = getCropImageWithoutCaption();
		}
		
		return bitmap;
	}
	
	public Bitmap getCropImageWithoutCaption() {
		RectF currentRect = captureImageRect.getCurrentRect();
		// Clamps the selection to the bitmap, since createBitmap rejects regions outside the
		// source; e.g. (-10, 20, 1100, 700) on 1080x720 becomes (0, 20, 1080, 700), a 1080x680
		// crop.
		if (currentRect.left < 0)
			currentRect.left = 0;
		if (currentRect.top < 0)
			currentRect.top = 0;
		if (currentRect.right > sharedBitmap.getWidth())
			currentRect.right = sharedBitmap.getWidth();
		if (currentRect.bottom > sharedBitmap.getHeight())
			currentRect.bottom = sharedBitmap.getHeight();
		float cropWidth = currentRect.right - currentRect.left;
		float cropHeight = currentRect.bottom - currentRect.top;
		Bitmap croppedBitmap = Bitmap.createBitmap(sharedBitmap, (int)currentRect.left, (int)currentRect.top,
				(int)cropWidth, (int)cropHeight);
		return croppedBitmap;
	}
	
	private void releaseBitmap() {
		CaptureUtility.capturedBitmap = null;
		sharedBitmap = null;
	}
	
	public void saveToGallery(){
		// Saves only when the permission is already held; otherwise the request is started and the
		// save is retried from the permission callback.
		if(checkAndRequestPermission() == true){
			Bitmap bitmap = getCropImage();
			MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Cricket Coach Image", "Shared Image.jpg");
		}
	}
	
	private boolean checkAndRequestPermission(){
		boolean isPermissionsGranted = false;
		// Below API 23 the install-time grant is enough; on 23+ a missing grant starts the request
		// and returns false.
		if(Build.VERSION.SDK_INT >= 23){
			if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_PERMISSIONS_REQUEST);
			}
			else{
				isPermissionsGranted = true;
			}
		}
		else{
			isPermissionsGranted = true;
		}
		return isPermissionsGranted;
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == WRITE_EXTERNAL_PERMISSIONS_REQUEST){
			// allGranted stays true only while every result is PERMISSION_GRANTED; an empty array,
			// as from a cancelled request, fails the length check and shows the toast.
			boolean allGranted = true;
			for (int i : grantResults) {
				if(allGranted && (i == PackageManager.PERMISSION_GRANTED)){
					allGranted = true;
				}
				else{
					allGranted = false;
				}
			}
			if(grantResults.length > 0 && allGranted){
				saveToGallery();
			}
			else{
				Toast.makeText(this, "We need permission to save to gallery",
				        Toast.LENGTH_LONG).show();
			}
		}
		else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
