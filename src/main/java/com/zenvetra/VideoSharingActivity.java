/*
 * Shows a grid of share targets for one video and passes each tap to a ShareVideoDialog that
 * onCreate builds around the video from LaunchActivity.getSelectedVideo(). onResume sets twelve
 * share views to a quarter of the display width each, then calls the superclass. Dropbox,
 * SugarSync and YouTube uploads wait for a confirmation dialog, while email, gallery and Facebook
 * run at once. The two link-share handlers open ImportVideoActivity, and Facebook results come
 * back through onActivityResult.
 */
package com.zenvetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.facebook.Session;
import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.view.LogoutDialog;
import com.zenvetra.view.ShareVideoDialog;

public class VideoSharingActivity extends AbstractDropboxActivity {
	
	/**
	 * Created in onCreate and used by every upload handler, so those handlers rely on onCreate
	 * having run.
	 */
	private ShareVideoDialog videoSharer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_sharing);
		getWindow().setBackgroundDrawable(null);
		GeneralViewUtils.unlockOrientation(this);
		videoSharer = new ShareVideoDialog(this);
		// The video is read once here, so a later change of selection does not reach this activity
		// instance.
		videoSharer.setVideo(LaunchActivity.getSelectedVideo());
	}
	
	@Override
	protected void onResume() {
		
		View item;
		
		// Four share items per row
		int width = this.getWindowManager().getDefaultDisplay().getWidth() / 4;
		
		// The layout must hold all twelve ids, or findViewById returns null and the next line
		// throws. Each width is written into the view's existing LayoutParams object. Example: a
		// 1080-pixel display gives 1080 / 4 = 270 pixels per item, and integer division gives 270
		// for a 1083-pixel display too.
		item = findViewById(R.id.email);
		LayoutParams params = item.getLayoutParams();
		params.width = width;
		
		item = findViewById(R.id.gallery);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.dropbox);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.sugarsync);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.facebook);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.youtube);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.pub_share_1);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.pub_share_2);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.link_share_dropbox);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.link_share_sugar);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.link_share_1);
		params = item.getLayoutParams();
		params.width = width;

		item = findViewById(R.id.link_share_2);
		params = item.getLayoutParams();
		params.width = width;
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes only to the active Facebook session; any exception, such as one from a
		// missing session, is caught and dropped.
		try{
		
		Session.getActiveSession().onActivityResult(this, requestCode,
		          resultCode, data);
		}catch(Exception e){
			
		}
	}
	
	public void emailClicked(View view) {
		videoSharer.email();
	}
	
	public void galleryClicked(View view) {
		videoSharer.copyToGallery();
	}
	
	public void dropboxClicked(View view) {
		
		// The upload runs only from perform(), after the user accepts the dialog; declining does
		// nothing.
		GeneralViewUtils.showConfirmDialog(this, "Do you want to upload this video to Dropbox?", new Command() {
			
			@Override
			public void perform() {
				videoSharer.dropbox();
				
			}
		}).show();
	}
	
	public void sugarClicked(View view) {
		
		GeneralViewUtils.showConfirmDialog(this, "Do you want to upload this video to SugarSync?", new Command() {
			
			@Override
			public void perform() {
				videoSharer.sugarSync();
				
			}
		}).show();
	}
	
	public void facebookClicked(View view) {
		videoSharer.facebook();
	}
	
	public void youtubeClicked(View view) {
		
		GeneralViewUtils.showConfirmDialog(this, "Do you want to upload this video to Youtube?", new Command() {
			
			@Override
			public void perform() {
				videoSharer.youtube();
			}
		}).show();
	}

	/**
	 * Both link-share handlers start the same activity and differ only in the value stored under
	 * "DROPBOX".
	 */
	public void dropboxShareClicked(View view) {

		Intent intent = new Intent(this,ImportVideoActivity.class);
		intent.putExtra("DROPBOX", 100);
		intent.putExtra("ABLE_TO_DOWLOAD", 0xC9);
		startActivity(intent);
		
	}
	
	public void sugarShareClicked(View view) {
		
		Intent intent = new Intent(this,ImportVideoActivity.class);
		intent.putExtra("DROPBOX", 101);
		intent.putExtra("ABLE_TO_DOWLOAD", 0xC9);
		startActivity(intent);
	}
	
	public void unlinkClicked(View view) {
		LogoutDialog.logoutAllAccounts(this);
	}
	

}
