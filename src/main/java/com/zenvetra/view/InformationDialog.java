/*
 * Shows a help menu: FAQ and icon-description pages from bundled HTML assets, a support email
 * prefilled with device and app details, a share message by email, and a store rating link. The
 * FAQ buttons are bound in a loop that pairs each button with an asset name and hides any button
 * whose asset is not found. Each visible FAQ button opens PdfViewActivity with its file name.
 * Every action button closes the dialog before starting its intent, and both email actions go
 * through one helper that builds a mailto chooser.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldenix.utils.PropertiesStringLoader;
import com.zenvetra.PdfViewActivity;
import com.zenvetra.R;
import com.zenvetra.utils.ResourceUtils;

import java.io.IOException;
import java.util.Arrays;

public class InformationDialog extends CusDialog{

	public static final int FAQ_ANNOTATION = 0;
	public static final String FAQ_ANNOTATION_DIR = "faq_annotation.html";
	public static final int FAQ_CLIP_MANAGEMENT = 1;
	public static final String FAQ_CLIP_MANAGEMENT_DIR = "faq_clip_management.html";
	public static final int FAQ_DUAL_VIDEO = 2;
	public static final String FAQ_DUAL_VIDEO_DIR = "faq_dual_video_modes.html";
	public static final int FAQ_VIDEO_RECORD = 3;
	public static final String FAQ_VIDEO_RECORD_DIR = "faq_video_recording.html";
	public static final int FAQ_LEARN = 4;
	public static final String FAQ_LEARN_DIR = "faq_learn.html";
	public static final int ICON_DESC = 5;
	public static final String ICON_DESC_DIR = "icon_descriptions.html";
	public static final String OPTION = "option";
	public static final String DELETE_VIDEO_ALERT = "Are you sure to delete this video?";
	public static final String INFO_DIR = "/InfoDir/";
	
	private Button iconDesc;
	private Button faqVidRec;
	private Button faqAnno;
	private Button faqDualVid;
	private Button faqLearn;
	private Button questionSupport;
	private Button tellFriend;
	private Button rate;
	private Button cancel;
	
	public InformationDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Compares htmlFile by exact name against the entries listed from the assets. An IOException
	 * is logged and reported as not found, which hides the matching button.
	 */
	private boolean isFileExists(String htmlFile){
	    boolean isExists = false;
	    try {
			 isExists = Arrays.asList(activity.getResources().getAssets().list("")).contains(htmlFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isExists;
	}
	
	private void setupFAQsButton(){
		// The two arrays are parallel and index i pairs a button with its page; for example, index
		// 1 is faqVidRec with faq_video_recording.html. Reordering one without the other sends a
		// button to the wrong page.
		Button[] buttonList = {iconDesc, faqVidRec, faqAnno, faqDualVid, faqLearn};
		String[] htmlFiles = {ICON_DESC_DIR, FAQ_VIDEO_RECORD_DIR, FAQ_ANNOTATION_DIR, FAQ_DUAL_VIDEO_DIR, FAQ_LEARN_DIR};
		for (int i = 0; i<htmlFiles.length; i++) {
			// Final copies let each listener capture this iteration's button and file rather than
			// the loop variables.
			final Button button = buttonList[i];
			final String htmlFile = htmlFiles[i];
			// A button whose asset is missing is hidden and never gets a listener.
			if (!isFileExists(htmlFile)){
				button.setVisibility(View.GONE);
			}
			else 
			button.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
		        	dismiss();
		        	toWebView(htmlFile);
		        }
		    });
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_information);
		iconDesc = (Button) findViewById(R.id.icon_description_btn);
		faqVidRec = (Button) findViewById(R.id.faq_video_record_btn);
		faqAnno = (Button) findViewById(R.id.faq_annotating_btn);
		faqDualVid = (Button) findViewById(R.id.faq_dual_video_btn);
		faqLearn = (Button) findViewById(R.id.faq_learn_btn);
		questionSupport = (Button) findViewById(R.id.email_question_support_btn);
		tellFriend = (Button) findViewById(R.id.tell_friend_btn);
		rate = (Button) findViewById(R.id.rate_btn);
		cancel = (Button) findViewById(R.id.cancel_btn);
			// Must run after the lookups, because it copies the button fields into its array when
			// called; any earlier and the array would hold nulls.
			setupFAQsButton();
		
			questionSupport.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
            	questionSupport();
			}
		});
		tellFriend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
            	tellFriend();
			}
		});
		rate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
            	rate();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				cancelClicked();
			}
		});
		setTitle("Information");
		// Appends the app name to the rate button's existing label instead of replacing it.
		rate.append(ResourceUtils.app_name);
	}

	public void questionSupport(){
		// Stays "1.0" if the package lookup throws, since the exception is swallowed.
		String version = "1.0";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		    version = pInfo.versionName;
		} catch (Exception e) {
		}
		String subject = "A question about " + ResourceUtils.app_name; 
		// The body carries the device model, the os.version system property and the app version
		// name so the support reply can see the user's environment.
		String message = "If you have a question or a suggestion for a new feature in " + ResourceUtils.app_name + " please describe it below.\n\n" +
				". This information identifies your environment and will help us answer your question.\n. Model: " 
				+ Build.MODEL + "\n. Version: " + System.getProperty("os.version") + "\n. App version: " + version + "\n\n";
		email(PropertiesStringLoader.getEmailSupport(), subject, message);
	}
	
	public void tellFriend(){
		// Goes through the two-argument overload, so the app name becomes the subject and no
		// recipient is filled in.
		email(ResourceUtils.app_name, PropertiesStringLoader.getShareMessage());
	}
	
	public void rate(){
		try {
			// Tries the market URI first. If no activity can handle it, the catch opens the Play
			// URI instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PropertiesStringLoader.getRateMessageMarket())));		
		} catch (ActivityNotFoundException e){
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PropertiesStringLoader.getRateMessagePlay())));		
			e.printStackTrace();
		}
	}	

	private void toWebView(String option){
		Intent intent1 = new Intent(activity, PdfViewActivity.class);
		// PdfViewActivity receives only the bare asset file name under the key HtmlFileInfo.
		intent1.putExtra("HtmlFileInfo", option);
		activity.startActivity(intent1);
	}
	
	private void email(String to, String subject, String message){
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the recipient travels
		// separately in EXTRA_EMAIL.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		// A recipient is added only for a non-null, non-empty address, which lets tellFriend send
		// with none.
		if (to!=null && !to.equals("")){
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});		
		}
		// The chooser's result returns to the activity under request code 5.
		activity.startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), 5);
	}	
	
	private void email(String subject, String message){
		email("", subject, message);
	}
	
	public void cancelClicked(){
		dismiss();
	}
}
