/*
 * Provides the shared base for video screens with bottom control bars and two report modes. The
 * PDF mode builds a report from captured stills and notes, and the video mode records through a
 * VideoReportAdapter. toReportMode and exitReportMode swap the normal bars (ctrl1/ctrl2) with
 * ctrlPdf or ctrlVideo, and isInReportMode reads that visibility back. prepareViews must run
 * before onPause, back handling or any report action, because it creates the dialogs, bar
 * references and recording adapter those paths use. PDF generation runs on a worker thread and
 * hands the result back to the UI thread to open the viewer, while subclasses supply the temp dir,
 * current still and pause/timeline behaviour.
 */
package com.zenvetra;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.daldenix.utils.VideoAndFileUtils;
import com.quarotia.utils.CaptureUtility;
import com.zenvetra.dualview.OverlayVideoActivity;
import com.zenvetra.learnmode.LearnModeVideoActivity_;
import com.zenvetra.model.PlistPdfStroke;
import com.zenvetra.model.VideoReportAdapter;
import com.zenvetra.piccapture.CaptureActivity;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.utils.PdfUtility;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.videorecord.PreviewActivity;
import com.zenvetra.view.CreateReportOptionDialog;
import com.zenvetra.view.CusImageButton;
import com.zenvetra.view.InputReportNameDialog;
import com.zenvetra.view.drawtype.DrawingView;

import java.io.File;

public abstract class VideoActivity extends Activity {

	/**
	 * Static, so it is shared by every instance; it is cleared when PDF mode exits and sent to
	 * CaptureActivity as the "STROKE" extra.
	 */
	public static PlistPdfStroke selectedStroke = null;
	/**
	 * When true, finishing or pressing back in report mode leads to PDF generation; exitReportMode
	 * resets it to false in PDF mode.
	 */
	public static boolean needCreatePdf = false;

	protected TextView vrTimeCountTxt;
	protected ImageView vrFlashing;

	protected VideoReportAdapter vrAdapter;

	/**
	 * Request code that onRequestPermissionsResult matches to resume createVideoReport after the
	 * user answers.
	 */
	private final int CAMERA_PERMISSIONS_REQUEST = 10001;

	protected InputReportNameDialog inputReportNameDialog;

	public static final String[] BUTTON_LABELS = { "Speed", "Play/Pause",
			"Annotate", "Sync", "Timeline", "More", "Less", "Report",
			"Capture", "Dual", "Capture", "Preview", "Finish", "Transparency",
			"Go To", "Stop Recording" };

	/**
	 * ctrl1 is the first bar, ctrl2 the "More" bar, ctrlPdf and ctrlVideo the report bars; each
	 * keeps its buttons in row 0 and their labels in row 1.
	 */
	protected TableLayout ctrl1, ctrl2, ctrlPdf, ctrlVideo;

	protected DrawingView drawingView;

	protected Bitmap outputBitmap;
	protected Canvas outputCanvas;

	protected ProgressDialog progressDialog;

	protected ImageButton playInVideoRec;

	/**
	 * The last path segment of this directory becomes the report name, and the picture and text
	 * subfolders are derived from it.
	 */
	public String tempPdfReportDir;

	/**
	 * Decides which report bar exitReportMode hides and whether the back-press dialog builds or
	 * discards a PDF; toPdfMode sets it true and createVideoReport sets it false.
	 */
	private boolean inPdfMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag is set before super.onCreate and before any content view is attached.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		GeneralViewUtils.hideStatusBar(this);

		// onPause unlocks orientation, so it is locked again when returning to a screen still in
		// report mode.
		if (isInReportMode())
			GeneralViewUtils.lockOrientation(this);
		try {
			// Overlay screens are skipped; others reapply colours picked in the palette screen on
			// every resume, defaulting to red lines and white text, and any exception (such as a
			// null drawingView) is only printed.
			if (!(this instanceof OverlayVideoActivity)) {
				SharedPreferences prefs = getSharedPreferences("COLOR_PICKER_PREFS", Context.MODE_PRIVATE);
				drawingView.setLineColor(prefs.getInt("Line Color", Color.RED));
				drawingView.setTextColor(prefs.getInt("Text Color", Color.WHITE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		// Both dialogs are created in prepareBottomBar, so that method must have run before the
		// activity can pause.
		inputReportNameDialog.dismiss();
		progressDialog.dismiss();
		super.onPause();
		MLog.a("onPause");
		GeneralViewUtils.unlockOrientation(this);
	}

	@Override
	protected void onDestroy() {

		// Releases the bitmap's pixel memory right away and drops the canvas that draws into it.
		if (outputBitmap != null) {
			outputBitmap.recycle();
			outputBitmap = null;
			outputCanvas = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In report mode back leaves report mode instead of the activity; the dialog does not
		// block, so exitReportMode runs at once and the buttons act later, relying on inPdfMode,
		// which exitReportMode leaves unchanged.
		if (isInReportMode()) {
			if (needCreatePdf) {
				new AlertDialog.Builder(this)
						.setTitle(
								"You are about to exit the report mode, do you want to create the report?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (inPdfMode)
											generatePdfReport();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (inPdfMode)
											removeTempPdfFolder();
									}
								}).setCancelable(false).show();
			}
			exitReportMode();
		} else {
			super.onBackPressed();
		}
	}

	protected void prepareViews() {
		prepareBottomBar();
		prepareVideoReportComponents();
	}

	protected void prepareBottomBar() {
		inputReportNameDialog = new InputReportNameDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Creating report");

		ctrl1 = (TableLayout) findViewById(R.id.controller1);
		ctrl2 = (TableLayout) findViewById(R.id.controller2);
		ctrlPdf = (TableLayout) findViewById(R.id.controller_pdf);
		ctrlVideo = (TableLayout) findViewById(R.id.controller_video);

		// Row 0 of each bar holds the buttons; row 1 is the label row filled by showBottomBtnText.
		TableRow row1 = (TableRow) ctrl1.getChildAt(0);
		TableRow row2 = (TableRow) ctrl2.getChildAt(0);
		TableRow rowPdf = (TableRow) ctrlPdf.getChildAt(0);
		TableRow rowVideo = (TableRow) ctrlVideo.getChildAt(0);

		// Set the background for bottom bars if one is configured
		if (PropertiesLoader.getBarBackgroundColor() != 0) {
			ctrl1.setBackgroundColor(PropertiesLoader.getBarBackgroundColor());
			ctrl2.setBackgroundColor(PropertiesLoader.getBarBackgroundColor());
			ctrlPdf.setBackgroundColor(PropertiesLoader.getBarBackgroundColor());
			ctrlVideo.setBackgroundColor(PropertiesLoader.getBarBackgroundColor());
		}
		GeneralViewUtils.calculateHorizontalBarButtonsWidth(this, row1);
		GeneralViewUtils.calculateHorizontalBarButtonsWidth(this, row2);
		GeneralViewUtils.calculateHorizontalBarButtonsWidth(this, rowPdf);
		GeneralViewUtils.calculateHorizontalBarButtonsWidth(this, rowVideo);

		// Tablets keep the single/dual toggle in the first bar and phones in the second; its tag
		// holds the label for switching to the other view.
		if (GeneralViewUtils.isTablet(this)) {
			ImageButton btn = (ImageButton) row1
					.findViewById(R.id.single_dual_btn);
			btn.setTag(this instanceof SingleVideoActivity ? getResources()
					.getString(R.string.lbl_to_dual) : getResources()
					.getString(R.string.lbl_to_single));
		} else {
			ImageButton btn = (ImageButton) row2
					.findViewById(R.id.single_dual_btn);
			btn.setTag(this instanceof SingleVideoActivity ? getResources()
					.getString(R.string.lbl_to_dual) : getResources()
					.getString(R.string.lbl_to_single));
			ViewUtility.showBottomBtnText(this,
					(TableRow) ctrl2.getChildAt(1), row2);
		}
		ViewUtility.showBottomBtnText(this, (TableRow) ctrl1.getChildAt(1),
				row1);
		((ViewGroup) ctrl1).getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		ViewUtility.showBottomBtnText(this,
				(TableRow) ctrlPdf.getChildAt(1), rowPdf);
		ViewUtility.showBottomBtnText(this,
				(TableRow) ctrlVideo.getChildAt(1), rowVideo);

		GeneralViewUtils.addDividerToBottomBar(this, ctrl1);
		GeneralViewUtils.addDividerToBottomBar(this, ctrl2);
		GeneralViewUtils.addDividerToBottomBar(this, ctrlPdf);
		GeneralViewUtils.addDividerToBottomBar(this, ctrlVideo);

		findViewById(R.id.preview_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						previewClicked(v);
					}
				});

		final ImageButton speedBtn = (ImageButton) row1
				.findViewById(R.id.speed);
		final ImageButton playBtn = (ImageButton) row1
				.findViewById(R.id.play_pause);
		final ImageButton speedInVideoRec = (ImageButton) rowVideo
				.findViewById(R.id.speed);
		playInVideoRec = (ImageButton) rowVideo
				.findViewById(R.id.play_pause);

		// The video bar's speed and play buttons forward to the first bar's buttons, which hold
		// the real state, then copy their icon so both bars look the same.
		speedInVideoRec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				speedBtn.performClick();
				speedInVideoRec.setImageDrawable(speedBtn.getDrawable());
			}
		});

		playInVideoRec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playBtn.performClick();
				playInVideoRec.setImageDrawable(playBtn.getDrawable());
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkAndRequestPermission() {
		// Runtime permissions exist only from API 23; below that they are granted at install.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		
		// If any of the three is missing, all three are requested and false is returned;
		// createVideoReport is retried from onRequestPermissionsResult.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			String[] permissions = new String[] {
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			requestPermissions(permissions, CAMERA_PERMISSIONS_REQUEST);
			return false;
		}
		
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == CAMERA_PERMISSIONS_REQUEST) {
			boolean isGranted = true;
			// isGranted stays true only if every entry is granted and never recovers once false,
			// e.g. [GRANTED, DENIED, GRANTED] yields false.
			for (int permissionGrant : grantResults) {
				if (isGranted && permissionGrant == PackageManager.PERMISSION_GRANTED) {
					isGranted = true;
				} else {
					isGranted = false;
				}
			}
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && isGranted) {
				createVideoReport();
			} else {
				Toast.makeText(this, "We need permission to record on camera", Toast.LENGTH_LONG).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected void prepareVideoReportComponents() {

		vrTimeCountTxt = new TextView(this);
		vrFlashing = new ImageView(this);
		// The adapter exists only on API 18+, matching reportClicked, which offers video reports
		// only there; below 18 vrAdapter stays null.
		if (Build.VERSION.SDK_INT >= 18) {
			vrAdapter = new VideoReportAdapter(this, vrTimeCountTxt, vrFlashing);
		}
	}

	public void previewClicked(View v) {
		MLog.a("preview clicked");
		Intent i = new Intent(this, PreviewActivity.class);
		i.putExtra("fileParentPath", tempPdfReportDir);
		startActivity(i);
	}

	public void moreClicked(View v) {
		ctrl1.setVisibility(View.INVISIBLE);
		ctrl2.setVisibility(View.VISIBLE);
	}

	public void backToFirstBarClicked(View v) {
		ctrl2.setVisibility(View.GONE);
		ctrl1.setVisibility(View.VISIBLE);
	}

	public abstract String getTempDir();

	public abstract Bitmap currentStillImage();

	public abstract void createPdfReport();

	public abstract void pause();

	public abstract void timelineClicked(View v);

	/**
	 * Acts as a toggle: when recording it leaves report mode, which stops the recording; otherwise
	 * it starts recording.
	 */
	public void stopRecordClicked(View v) {
		if (vrAdapter.isRecording()) {
			exitReportMode();
		} else
			vrAdapter.startRecording();
	}

	/**
	 * The icon shows what the next tap will do: play while paused, pause while recording.
	 */
	public void pauseRecordClicked(View v) {
		CusImageButton pauseBtn = (CusImageButton) v;
		if (!vrAdapter.isVideoRecordingPaused) {
			pauseBtn.setImageResource(R.drawable.play);
			vrAdapter.pauseRecording();

		} else {
			pauseBtn.setImageResource(R.drawable.pause);
			vrAdapter.resumeRecording();

		}
	}

	public void toPdfMode() {
		inPdfMode = true;
		toReportMode(ctrlPdf);
	}

	/**
	 * Tablets hide ctrl1 as INVISIBLE, keeping its layout space; phones remove ctrl2 with GONE;
	 * orientation stays locked until exitReportMode.
	 */
	public void toReportMode(TableLayout reportCtrl) {
		GeneralViewUtils.lockOrientation(this);

		if (GeneralViewUtils.isTablet(this)) {
			ctrl1.setVisibility(View.INVISIBLE);
		} else {
			ctrl2.setVisibility(View.GONE);
		}
		reportCtrl.setVisibility(View.VISIBLE);
	}

	/**
	 * PDF mode clears the shared stroke and pending-PDF flag; video mode stops the recording. On
	 * phones ctrl2 is shown again, not ctrl1.
	 */
	public void exitReportMode() {
		if (inPdfMode) {
			ctrlPdf.setVisibility(View.GONE);
			selectedStroke = null;
			needCreatePdf = false;
		} else {
			vrAdapter.stopRecording();
			ctrlVideo.setVisibility(View.GONE);
		}
		if (GeneralViewUtils.isTablet(this)) {
			ctrl1.setVisibility(View.VISIBLE);
		} else {
			ctrl2.setVisibility(View.VISIBLE);
		}
		GeneralViewUtils.unlockOrientation(this);
	}

	public void paletteClicked(View v) {
		Intent intent = new Intent(this, ColorPickerActivity_.class);
		startActivity(intent);
	}

	public void finishClicked(View v) {

		if (needCreatePdf) {
			generatePdfReport();
		}
		exitReportMode();
	}

	/**
	 * Shows the progress dialog on the UI thread, builds the files on a worker thread, then posts
	 * back to open the viewer or report failure.
	 */
	private void generatePdfReport() {

		progressDialog.show();

		final VideoActivity activity = this;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final String reportName = generateReportFiles();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An empty name means generateReportFiles found no picture or text
						// listing.
						if (reportName.isEmpty()) {
							progressDialog.dismiss();
							Toast.makeText(activity, "The report could not be created", Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(activity,
								PdfViewActivity.class);
						// For a report named "r1" this gives <output dir>r1/r1.pdf, passed under
						// the "HtmlFileReport" key.
						String reportFilePath = PdfUtility.getOutputReportDir()
								+ reportName + "/" + reportName + ".pdf";
						intent.putExtra("HtmlFileReport", reportFilePath);
						intent.putExtra("REPORT_NAME", reportName);
						progressDialog.dismiss();
						startActivity(intent);
					}
				});

			}
		});
		thread.start();
	}

	/**
	 * Report mode is derived from bar visibility, not from a flag, so it depends on toReportMode
	 * and exitReportMode keeping the bars consistent.
	 */
	public boolean isInReportMode() {
		return ctrlPdf.getVisibility() == View.VISIBLE
				|| ctrlVideo.getVisibility() == View.VISIBLE;
	}

	public void removeTempFolder() {
		VideoAndFileUtils.deleteFile(getTempDir());
	}

	/**
	 * Discards the captured stills and notes, then leaves report mode.
	 */
	public void removeTempPdfFolder() {
		VideoAndFileUtils.deleteFile(tempPdfReportDir);
		exitReportMode();
	}

	public void showRecordedVideo(String videoTitle, String outputVideoPath) {
		Intent intent = new Intent(this, LearnModeVideoActivity_.class);
		intent.putExtra("VIDEO_PATH", outputVideoPath);
		intent.putExtra("VIDEO_TITLE", videoTitle);
		startActivity(intent);
	}

	public void setupVideoViews() {
		vrAdapter.setupVideoViews();
	}

	public DrawingView getDrawingView() {
		return drawingView;
	}

	public void captureToPicSharingClicked(View v) {
		MLog.a("start capturing");
		// The still is handed over through a static field, not through intent extras.
		CaptureUtility.capturedBitmap = currentStillImage();
		Intent intent = new Intent(this, PictureSharingActivity.class);
		startActivity(intent);
		MLog.a("finish capturing");
	}

	public void captureToPdfReportClicked(View v) {
		CaptureUtility.capturedBitmap = currentStillImage();
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("sharedPic",
				VideoUtility.getTempBmpFolder(tempPdfReportDir));
		intent.putExtra("parentPath", tempPdfReportDir);
		intent.putExtra("STROKE", selectedStroke);
		startActivity(intent);
	}

	public void reportClicked(View v) {
		// Below API 18 there is no recording adapter, so only the PDF report is offered.
		boolean isFromAPI18 = Build.VERSION.SDK_INT >= 18;

		if (isFromAPI18) {
			MLog.a("IS FROM API 18");
			showReportOptions();
		} else {
			MLog.a("LOWER THAN API 18");
			createPdfReport();
		}
	}

	public void showReportOptions() {
		CreateReportOptionDialog dialog = new CreateReportOptionDialog(this);
		dialog.show();
	}

	/**
	 * Does nothing when permissions are missing; copies the current speed and play icons onto the
	 * video bar, then opens the adapter before starting to record.
	 */
	public void createVideoReport() {
		if (checkAndRequestPermission()) {
			TableRow ctrlRow = (TableRow) ctrl1.getChildAt(0);
			ImageButton speed = (ImageButton) ctrlRow.findViewById(R.id.speed);
			ImageButton play = (ImageButton) ctrlRow.findViewById(R.id.play_pause);
			TableRow ctrlVideoRow = (TableRow) ctrlVideo.getChildAt(0);
			ImageButton speedInVideoRec = (ImageButton) ctrlVideoRow
					.findViewById(R.id.speed);
			ImageButton playInVideoRec = (ImageButton) ctrlVideoRow
					.findViewById(R.id.play_pause);

			speedInVideoRec.setImageDrawable(speed.getDrawable());
			playInVideoRec.setImageDrawable(play.getDrawable());
			inPdfMode = false;
			toReportMode(ctrlVideo);
			vrAdapter.open();
			vrAdapter.startRecording();
		}
	}

	/**
	 * Returns the report name, or "" when either temp folder cannot be listed, e.g.
	 * ".../reports/abc" or ".../reports/abc/" both give "abc" because split drops trailing empty
	 * strings.
	 */
	protected String generateReportFiles() {
		String[] reportParts = tempPdfReportDir.split("/");
		String reportName = reportParts[reportParts.length - 1];

		String picDir = VideoUtility.getTempBmpFolder(tempPdfReportDir);
		String txtDir = VideoUtility.getTempTxtFolder(tempPdfReportDir);

		String[] picFiles = VideoUtility.listInCaptureOrder(picDir);
		String[] txtFiles = VideoUtility.listInCaptureOrder(txtDir);

		if (picFiles == null || txtFiles == null) {
			reportName = "";
		} else {
			// The first picture in capture order supplies both the report's created date and its
			// thumbnail.
			String createdDate = PdfUtility.getCreatedDate(picDir
					+ "/" + picFiles[0]);

			File htmlFile = new File(PdfUtility.getOutputReportDir()
					+ reportName + "/" + "index.html");
			// A leftover index.html from an earlier run is removed before the report folder is
			// rebuilt.
			if (htmlFile.exists()) {
				htmlFile.delete();
			}
			new File(PdfUtility.getOutputReportDir() + reportName).mkdirs();
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Decodes the thumbnail at a quarter of its width and height, one sixteenth of the
			// pixels.
			op.inSampleSize = 4;
			Bitmap thumb = BitmapFactory.decodeFile(picDir
					+ "/" + picFiles[0], op);
			String imagePath = PdfUtility.getOutputReportDir() + reportName
					+ File.separator + reportName + ".jpg";
			MLog.a("image path: " + imagePath);
			VideoAndFileUtils.generateImageFile(thumb, imagePath,
					Bitmap.CompressFormat.JPEG, 100);
			// The PDF layout follows the device's current orientation.
			if (GeneralViewUtils.isPortrait(this)) {
				PdfUtility.generatePdfPortraitFile(reportName,
						createdDate, picFiles,
						txtFiles, picDir, txtDir);
			} else {
				PdfUtility.generatePdfLandscapeFile(reportName,
						createdDate, picFiles,
						txtFiles, picDir, txtDir);
			}

			// Deletes the small-bitmap temp folder once the PDF is written.
			VideoAndFileUtils.deleteFile(VideoUtility
					.getTempSmallBmpFolder(tempPdfReportDir));
		}
		return reportName;
	}

	/**
	 * Goes through the video bar's play button so the first bar's button is clicked and the icons
	 * stay in sync.
	 */
	public void performPlayButtonClicked() {
		playInVideoRec.performClick();

	}
}
