/*
 * Offers email, Dropbox and SugarSync sharing for one report file whose path arrives in the
 * intent. Each service is handed to a ShareReportDialog built in onCreate from the file's name and
 * parent folder. Dropbox upload asks for confirmation first, and unlink logs out all accounts
 * through LogoutDialog.
 */
package com.zenvetra;

import android.os.Bundle;
import android.view.View;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.view.LogoutDialog;
import com.zenvetra.view.ShareReportDialog;

import java.io.File;

public class ReportSharingActivity extends AbstractDropboxActivity {
	public static final String REPORT_FILE_PATH = "reportFilePath";
	
	private ShareReportDialog reportSharer;
	private String reportFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_sharing);
		getWindow().setBackgroundDrawable(null);

		reportFilePath = getIntent().getStringExtra(REPORT_FILE_PATH);
		
		// The report path extra must be present, since File rejects a null path.
		File reportFile = new File(reportFilePath);
		String reportName = reportFile.getName();
		String reportPath = reportFile.getParent();
		reportSharer = new ShareReportDialog(this, reportName, reportPath);
	}
	
	@Override
	protected void onResume() {
		// Each of the three service buttons gets a third of the screen width, e.g. 360 px on a
		// 1080 px display; integer division drops any remainder.
		int itemW = getWindowManager().getDefaultDisplay().getWidth() / 3;
		findViewById(R.id.email).getLayoutParams().width = itemW;
		findViewById(R.id.dropbox).getLayoutParams().width = itemW;
		findViewById(R.id.sugarsync).getLayoutParams().width = itemW;
		super.onResume();
	}
	
	public void emailClicked(View v) {
		reportSharer.email();
	}
	
	public void dropboxClicked(View v) {
		GeneralViewUtils.showConfirmDialog(this, "Do you want to upload this report to Dropbox?", new Command() {
			
			@Override
			public void perform() {
				reportSharer.dropbox();
			}
		}).show();
	}
	
	public void sugarClicked(View v) {
		reportSharer.sugarsync();
	}

	public void unlinkClicked(View v) {
		LogoutDialog.logoutAllAccounts(this);
	}
}
