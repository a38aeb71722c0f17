/*
 * Plays two videos side by side in a pair of VideoTextureView slots, with shared play, pause,
 * speed, annotation and still-capture controls. onCreate takes the video pair either from the
 * retained non-configuration instance or from VideoUtility, and onStart prepares each view muted,
 * with this activity receiving its texture callbacks. Subclasses must fill videoViews,
 * gestureViews and the buttons before onStart, onResume and init run, since those use them without
 * null checks. Play and pause always drive both views together and keep isPlaying in step, while
 * currentStillImage composes both current frames and any annotation into one output bitmap guarded
 * by the activity's monitor.
 */
package com.zenvetra.dualview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.Size;
import com.quarotia.utils.CaptureUtility;
import com.quarotia.videotextureview.VideoTextureInterface;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.VideoActivity;
import com.zenvetra.model.VideoData;
import com.zenvetra.singleview.CusMediaController;
import com.zenvetra.utils.DrawingUtility;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.view.AnnotateEditor;
import com.zenvetra.view.CusImageButton;
import com.zenvetra.view.SelectVideoToSingleDialog;
import com.zenvetra.view.VideoGestureOverlay;
import com.zenvetra.view.drawtype.DrawingView;

/**
 * This class contains main features of a view that shows two videos side by
 * side.
 */
public abstract class DualVideoActivity extends VideoActivity implements
		VideoTextureInterface {
	/**
	 * Bundle keys for the two playback positions and the playing flag written in
	 * onSaveInstanceState.
	 */
	public static final String CURR_VIDEO_POS_1 = "currVideoPos1";
	public static final String CURR_VIDEO_POS_2 = "currVideoPos2";
	public static final String CURR_VIDEO_STATE = "currVideoState";

	protected SelectVideoToSingleDialog selectVideoToSingleDialog;

	protected ImageButton speedBtn;
	protected ImageButton gotoBtn;
	protected ImageButton playBtn;
	protected ImageButton annotateBtn;
	protected ImageButton syncBtn;
	protected boolean isPlaying;
	/**
	 * Filled from the restored bundle, and in OneSeekbarDualActivity from each video's sync point.
	 */
	protected int savedVideoPos1 = 0;
	protected int savedVideoPos2 = 0;
	protected boolean savedVideoState;
	protected VideoGestureOverlay[] gestureViews;
	protected AnnotateEditor annotateEdtr;
	protected MediaPlayer buttonSoundPlayer;
	protected Thread seekBarThread;
	/**
	 * Index cycled through 0, 1, 2 by the speed button; ViewUtility maps it to an icon and a
	 * playback rate.
	 */
	protected int currentSpeed;
	protected VideoData[] videos;
	protected TextView[] topNames;
	/**
	 * Two slots allocated in onCreate but filled by subclasses; slot i always pairs with
	 * videos[i].
	 */
	protected VideoTextureView videoViews[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectVideoToSingleDialog = new SelectVideoToSingleDialog(this);

		topNames = new TextView[2];
		// We get videos to determine which ones to play
		videos = (VideoData[]) getLastNonConfigurationInstance();
		// After a configuration change this holds the array returned by
		// onRetainNonConfigurationInstance, so the same pair is kept across rotation without
		// asking VideoUtility again.
		if (videos == null) {
			videos = VideoUtility.getDualVideoListAndClear();
		}
		videoViews = new VideoTextureView[2];

		buttonSoundPlayer = MediaPlayer.create(this, R.raw.button_sound);
		currentSpeed = ViewUtility.SPEED_FULL;
	}

	@Override
	protected void onStart() {
		// Only unprepared views are set up, so a restart after onStop does not reload videos
		// already prepared.
		for (int i = 0; i < videoViews.length; i++) {
			if (!videoViews[i].isPrepared()) {
				videoViews[i].setMuteAudio(true);
				videoViews[i].setTextureInterface(this);
				videoViews[i].prepare(this, videos[i].getUri(),
						videos[i].getPath(), videos[i].resourceId,
						videos[i].getRotation());
				if (this instanceof OneSeekbarDualActivity) {
					videoViews[i].setSeekingTimePerformance(false);
				}
			}
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTopNameLabel();
		// A Thread can be started only once; the NEW check keeps a second onResume from throwing
		// IllegalThreadStateException.
		if (seekBarThread.getState() == Thread.State.NEW)
			seekBarThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops both videos whenever the activity leaves the foreground.
		pause();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return videos;
	}

	@Override
	protected void onDestroy() {
		videoViews[0].release();
		videoViews[1].release();
		// MediaPlayer.create returns null when the sound cannot be loaded, so release is guarded.
		if (buttonSoundPlayer != null) {
			buttonSoundPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity();
	}

	public VideoTextureView getFirstVideoView() {
		return videoViews[0];
	}

	public VideoTextureView getSecondVideoView() {
		return videoViews[1];
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int video1Pos = videoViews[0].getCurrentPosition(), video2Pos = videoViews[1]
				.getCurrentPosition();
		outState.putInt(CURR_VIDEO_POS_1, video1Pos);
		outState.putInt(CURR_VIDEO_POS_2, video2Pos);
		outState.putBoolean(CURR_VIDEO_STATE, isPlaying);

		// Annotation state is saved only when an editor exists; the drawing points go to
		// DrawingUtility's static state, and the drawing type's class name is written only while
		// the drawing view is enabled.
		if (annotateEdtr != null) {
			outState.putBoolean("annotationState",
					annotateEdtr.isEnabled());
			DrawingUtility.setDrawingPoints(drawingView.getDrawingPoints());
			if (drawingView.isEnabled()) {
				outState.putString("drawingType",
						drawingView.getCurrDrawingType().getClass().getName());
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// The drawing type is read only when annotation was on, and is placed in DrawingUtility
		// before setAnnotate and restoreState run.
		if (annotateEdtr != null) {
			boolean annotateEdtrEnabled = savedInstanceState
					.getBoolean("annotationState");
			if (annotateEdtrEnabled) {
				DrawingUtility.currDrawingType = savedInstanceState
						.getString("drawingType");
			}
			setAnnotate(annotateEdtrEnabled);

			annotateEdtr.restoreState(annotateEdtrEnabled);
		}
		// Missing keys read as 0, which leaves both saved positions at the start.
		savedVideoPos1 = savedInstanceState.getInt(CURR_VIDEO_POS_1);
		savedVideoPos2 = savedInstanceState.getInt(CURR_VIDEO_POS_2);
	}

	// UTILS METHODS
	@Override
	protected void prepareBottomBar() {
		ImageButton singleDualBtn = (ImageButton) findViewById(R.id.single_dual_btn);
		singleDualBtn.setImageResource(R.drawable.single_video);

		// Bottom adaptation
		ctrlVideo = (TableLayout) findViewById(R.id.controller_video);
		// The first row of the controller table holds the control buttons.
		TableRow ctrlVideoRow = (TableRow) ctrlVideo.getChildAt(0);

		// Adds a goto button (in Dual Layout)
		TableRow.LayoutParams lpBtn = (TableRow.LayoutParams) (ctrlVideoRow
				.findViewById(R.id.speed).getLayoutParams());
		// The goto button is built in code, reuses the speed button's layout params and is
		// inserted first in the row; it calls gotoClicked, which subclasses override.
		CusImageButton gotoBtn = new CusImageButton(this);
		gotoBtn.setLayoutParams(lpBtn);
		gotoBtn.setImageResource(R.drawable.goto_btn);
		gotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoClicked(null);
			}
		});
		ctrlVideoRow.addView(gotoBtn, 0);
		super.prepareBottomBar();
	}

	protected void initDrawingCanvas() {

		// Allocates the output bitmap off the UI thread; under the activity lock it is installed
		// only if currentStillImage has not already created one, so just one canvas is ever kept.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Size bitmapSize = CaptureUtility.resultBitmapSize();

				Bitmap bitmap = Bitmap.createBitmap((int) bitmapSize.width,
						(int) bitmapSize.height, Bitmap.Config.ARGB_8888);
				synchronized (DualVideoActivity.this) {
					if (outputCanvas == null) {
						outputBitmap = bitmap;
						outputCanvas = new Canvas(outputBitmap);
					}
				}
			}
		}).start();
	}

	/**
	 * Needs playBtn, speedBtn, gestureViews and drawingView set beforehand, since it wires them
	 * without checks.
	 */
	protected void init() {
		annotateEdtr = new AnnotateEditor(this,
				(RelativeLayout) findViewById(R.id.anno_edtr), drawingView,
				R.id.navigator, R.id.controller1);

		initDrawingView();

		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					pause();
				} else {
					play();
				}
			}
		});

		speedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0 → 1 → 2 → 0 and gives both views the same rate so they stay in step.
				currentSpeed = (currentSpeed + 1) % 3;
				speedBtn.setImageResource(ViewUtility
						.resourceForSpeed(currentSpeed));
				videoViews[0].setSpeed(ViewUtility
						.speedRateForSpeed(currentSpeed));
				videoViews[1].setSpeed(ViewUtility
						.speedRateForSpeed(currentSpeed));
			}
		});

		// Starts with annotation off, which enables every gesture overlay.
		setAnnotate(false);
	}

	protected void initializeViews() {
		// Finds buttons
		speedBtn = (ImageButton) findViewById(R.id.speed);
		gotoBtn = (ImageButton) findViewById(R.id.goto_btn);
		playBtn = (ImageButton) findViewById(R.id.play_pause);
		annotateBtn = (ImageButton) findViewById(R.id.annotate);
		syncBtn = (ImageButton) findViewById(R.id.sync_point);
		// Finds name labels
		topNames[0] = (TextView) findViewById(R.id.name_lbl1);
		topNames[1] = (TextView) findViewById(R.id.name_lbl2);

		// Thread for updating seek bar
		seekBarThread = new Thread() {
			public void run() {
				updateSeekBar();
			}
		};
	}

	public abstract void initDrawingView();

	protected abstract void updateSeekBar();

	protected void play() {
		playBtn.setImageResource(R.drawable.pause);
		((CusImageButton) playBtn).setCaptionText(getResources().getString(
				R.string.lbl_pause));
		videoViews[0].play();
		videoViews[1].play();
		isPlaying = true;
		// Starting playback always leaves annotation mode.
		setAnnotate(false);
	}

	@Override
	public void pause() {
		playBtn.setImageResource(R.drawable.play);
		((CusImageButton) playBtn).setCaptionText(getResources().getString(
				R.string.lbl_play));
		videoViews[0].pause();
		videoViews[1].pause();
		isPlaying = false;
	}

	public void gotoClicked(View v) {
		pause();
	}

	protected void setAnnotate(boolean isEnabled) {
		if (annotateEdtr != null) {
			annotateEdtr.setEnabled(isEnabled);
		}
		// Gesture overlays are enabled exactly when annotation is disabled, so touches go either
		// to drawing or to gestures.
		for (VideoGestureOverlay g : gestureViews) {
			g.setEnabled(!isEnabled);
		}
	}

	public void annotateClicked(View v) {
		if (annotateEdtr.isEnabled()) {
			setAnnotate(false);
		} else {
			// Pausing first means annotation always draws over a still frame.
			pause();
			setAnnotate(true);
		}
	}

	public void singleDualClicked(View v) {
		GeneralViewUtils.lockOrientation(this);
		selectVideoToSingleDialog.show();
	}

	/**
	 * Hands the chosen video to LaunchActivity, cleans up, finishes any activity started with
	 * request code 3 and then this one.
	 */
	public void toSingleView(int idx) {
		LaunchActivity.setSelectedVideo(videos[idx]);

		finishActivity();
		finishActivity(3);
		finish();
	}

	/**
	 * Releases the button sound and, when annotation is in use, erases the drawing and resets
	 * DrawingUtility's static state so the next activity starts clean.
	 */
	protected void finishActivity() {
		buttonSoundPlayer.release();

		if (annotateEdtr != null) {
			drawingView.deleteDrawing();
			DrawingUtility.reset();
		}
	}

	protected void updateTopNameLabel() {
		CusMediaController.updateTopNameLabel(videos[0], videoViews[0],
				topNames[0]);
		CusMediaController.updateTopNameLabel(videos[1], videoViews[1],
				topNames[1]);
	}

	/**
	 * For callers on background threads such as the seek-bar loop, since labels must be touched on
	 * the UI thread.
	 */
	protected void updateTopNameLabelOnUiThread() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateTopNameLabel();
			}
		});
	}

	@Override
	public Bitmap currentStillImage() {
		Size resultSize = CaptureUtility.resultBitmapSize();
		Bitmap bitmap1 = videoViews[0].getCurrentFrame(), bitmap2 = videoViews[1]
				.getCurrentFrame();
		Size videoViewSize1 = videoViews[0].getVideoSize(), videoViewSize2 = videoViews[1]
				.getVideoSize();

		// recalculate bitmap size based on bitmap size and video view
		Size bitmap1Size = Size.fitFromSizeToSize(new Size(
				bitmap1.getWidth(), bitmap1.getHeight()), new Size(videoViewSize1.width,
						videoViewSize1.height));
		Size bitmap2Size = Size.fitFromSizeToSize(new Size(
				bitmap2.getWidth(), bitmap2.getHeight()), new Size(videoViewSize2.width,
						videoViewSize2.height));

		synchronized (this) {
			if (outputCanvas == null) {
				// check to make sure output canvas and bitmap is created before
				// processing

				outputBitmap = Bitmap.createBitmap((int) resultSize.width,
						(int) resultSize.height, Bitmap.Config.ARGB_8888);
				outputCanvas = new Canvas(outputBitmap);
			} else {
				// clear the canvas from other bitmap frame
				outputCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}
		}
		Rect rect1 = CaptureUtility.getRectForView(videoViews[0]), rect2 = CaptureUtility
				.getRectForView(videoViews[1]);
		Rect rect11 = new Rect(rect1.left, rect1.top, (int) (rect1.left + bitmap1Size.width),
				(int) (rect1.top + bitmap1Size.height)), rect21 = new Rect(
						rect2.left, rect2.top, (int) (rect2.left + bitmap2Size.width),
						(int) (rect2.top + bitmap2Size.height));
		// The second frame fills its view's video size multiplied by the view's scale, drawn with
		// alpha 255 × getCurrentOpacity(); for example an opacity of 0.5 gives alpha 127.
		Size videoViewSize = videoViews[1].getVideoSize();
		int video2Width = (int) (videoViewSize.width * videoViews[1]
				.getScaleX()), video2Height = (int) (videoViewSize.height * videoViews[1]
						.getScaleY());
		RectF searchRect = new RectF(rect21.left, rect21.top, rect21.left
				+ video2Width, rect21.top + video2Height);
		outputCanvas.drawBitmap(bitmap1, null, rect11, null);
		Paint paint = new Paint();
		paint.setAlpha((int) (255 * getCurrentOpacity()));
		outputCanvas.drawBitmap(bitmap2, null, searchRect, paint);

		if (annotateEdtr != null) {
			DrawingView drawingView = annotateEdtr
					.getDrawingView();

			// The drawing view is laid out at its current bounds before drawing, and save and
			// restore leave the shared canvas state unchanged for the next capture.
			drawingView.layout(drawingView.getLeft(), drawingView.getTop(),
					drawingView.getRight(), drawingView.getBottom());
			outputCanvas.save();
			drawingView.draw(outputCanvas);
			outputCanvas.restore();
		}
		return outputBitmap;
	}

	protected double getCurrentOpacity() {
		// Fully opaque by default; subclasses can override to blend the second video over the
		// first.
		return 1;
	}

	@Override
	public void createPdfReport() {
		pause();
		inputReportNameDialog.show();
	}

	@Override
	public String getTempDir() {
		// Joins both video names with a dash under the video directory, so videos "a" and "b" give
		// videoDir + "a-b".
		return VideoProcessingUtils.getVideoDir() + videos[0].getName() + "-"
				+ videos[1].getName();
	}

	public VideoTextureView[] getVideoViews() {
		return videoViews;
	}

	public VideoData[] getVideos() {
		return videos;
	}
}
