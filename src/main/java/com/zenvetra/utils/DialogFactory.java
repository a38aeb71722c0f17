/*
 * Builds three dialogs once from one LaunchActivity and keeps them in static fields, so prepare
 * must run before any show or get call, or those fields are still null. A single builder is
 * configured for the import dialog, which has camera and gallery buttons, and then reconfigured
 * for the Ok alert. The edit dialog is built separately. Both import choices start an activity for
 * result with request code 1.
 */
package com.zenvetra.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.view.EditVideoDialog;

public class DialogFactory {
	/**
	 * Kept only so the import and alert dialogs can share setup between the two init steps.
	 */
	private static AlertDialog.Builder alert;
	private static AlertDialog importVideoDialog;
	private static AlertDialog alertDialog;
	private static EditVideoDialog editVideoDialog;
	
	public static void prepare(final LaunchActivity activity) {
		// Created first because both init methods read and change this builder.
		alert = new AlertDialog.Builder(activity);
		editVideoDialog = new EditVideoDialog(activity);
		initImportVideoDialog(activity);
		initAlertDialog();
	}
	
	private static void initImportVideoDialog(final LaunchActivity activity) {
		alert.setMessage(R.string.import_video);
		alert.setPositiveButton("Record from Camera", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
				// Same request code as the gallery choice, so the result arrives under code 1
				// either way.
				activity.startActivityForResult(cameraIntent, 1);
			}
		});
		alert.setNegativeButton("From Gallery", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The chooser lets the user pick which app supplies a video of any subtype.
				activity.startActivityForResult(Intent.createChooser(intent, "Select Video"), 1);
			}
		});
		importVideoDialog = alert.create();
	}
	
	/**
	 * Must run after initImportVideoDialog. The shared builder still holds the import message, but
	 * its camera and gallery buttons are cleared, so this dialog has only Ok. The import dialog was
	 * created earlier, so it has no Ok.
	 */
	private static void initAlertDialog() {
		alert.setPositiveButton(null, null);
		alert.setNegativeButton(null, null);
		alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alertDialog = alert.create();
	}
	
	public static void showEditVideoDialog() {
		editVideoDialog.show();
	}
	
	public static void showAlertDialog(String message) {
		// Replaces the message inherited from the builder; each call reuses the one dialog
		// instance.
		alertDialog.setMessage(message);
		alertDialog.show();
	}
	
	public static AlertDialog getImportVideoDialog() {
		return importVideoDialog;
	}
	
	public static AlertDialog getAlertDialog() {
		return alertDialog;
	}
	
	public static EditVideoDialog getEditVideoDialog() {
		return editVideoDialog;
	}
}
