/*
 * Shows the camera's picture with a delay. surfaceCreated opens the camera and starts the first
 * piece, and nextPiece then repeats stopPiece, startPiece and showPiece on a timer. release,
 * called on surface loss or onPause, ends that loop and frees the recorder and camera. Pieces take
 * turns among three files, so the piece being written never reuses the file of either of the two
 * pieces finished last.
 */
package com.quarotia;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldenix.utils.Command;
import com.daldenix.utils.MLog;
import com.privotra.cricket.R;
import com.quarotia.videotextureview.PlayerVideoTextureView;
import com.zenvetra.utils.VideoProcessingUtils;

import java.io.File;

/**
 * Live preview with a delay: the camera records without a break, in pieces of DELAY_TIME seconds,
 * and each finished piece plays in one of the two video views while the next is recorded, so the
 * screen shows what the camera saw DELAY_TIME seconds ago.
 */
public class ContinuousCaptureTextureViewActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * This is the intent extra key. Its value is a long count of seconds, and 5 is used when it is
	 * missing.
	 */
	public static final String DELAY_TIME = "DELAY_TIME";

	protected long delay;
	protected Camera camera;
	protected MediaRecorder recorder;
	protected SurfaceHolder holder;
	protected PlayerVideoTextureView[] videoViews = new PlayerVideoTextureView[2];
	/**
	 * Counts the pieces started so far. Modulo 3 it picks the file, and modulo 2 it picks the view
	 * in showPiece.
	 */
	protected int pieceCount;
	protected String recordingPath;
	protected final Handler handler = new Handler();

	/**
	 * The recorder must be stopped and the camera locked back before startPiece unlocks it again.
	 * The finished piece is shown only once the next one is recording.
	 */
	private final Runnable nextPiece = new Runnable() {
		@Override
		public void run() {
			String finished = stopPiece();
			startPiece();
			if (finished != null) {
				showPiece(finished);
			}
		}
	};

	protected int getLayoutId() {
		return R.layout.activity_preview_delay_camera;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		delay = getIntent().getLongExtra(DELAY_TIME, 5);
		videoViews[0] = (PlayerVideoTextureView) findViewById(R.id.video_view_0);
		videoViews[1] = (PlayerVideoTextureView) findViewById(R.id.video_view_1);
		holder = ((SurfaceView) findViewById(R.id.continuousCapture_surfaceView)).getHolder();
		holder.addCallback(this);

		// The list has 26 entries, 5 to 30 seconds, and item i reads i + 5 seconds.
		String[] items = new String[26];
		for (int i = 5; i <= 30; i++) {
			items[i - 5] = i + " seconds";
		}
		final ListView delayList = (ListView) findViewById(R.id.list_delay);
		delayList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		// For an ArrayAdapter the id equals the position, so position 0 gives a delay of 5
		// seconds.
		delayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// The new delay starts with the next piece.
				delay = id + 5;
				delayList.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.set_delay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delayList.setVisibility(delayList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			// Only camera 0 is used. Any failure here ends the activity before a piece is started.
			camera = Camera.open(0);
			camera.setPreviewDisplay(surfaceHolder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The frame takes the preview's width/height ratio, e.g. 1280x720 gives 1.78.
			if (size != null) {
				((AspectFrameLayout) findViewById(R.id.continuousCapture_afl)).setAspectRatio((double) size.width / size.height);
			}
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		startPiece();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		release();
	}

	protected void startPiece() {
		File dir = new File(VideoProcessingUtils.getTempVideoDir(), "preview_delay");
		dir.mkdirs();
		recordingPath = new File(dir, "piece" + (pieceCount % 3) + ".mp4").getPath();
		// MediaRecorder can use the camera only while it is unlocked. stopPiece and the failure
		// path below lock it back.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setOutputFile(recordingPath);
		recorder.setPreviewDisplay(holder.getSurface());
		// On failure the timer is still set, so nextPiece tries again after the delay. stopPiece
		// then finds no recorder and returns null, and nothing is shown.
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			camera.lock();
		}
		pieceCount++;
		handler.postDelayed(nextPiece, delay * 1000);
	}

	/**
	 * Returns the finished piece, or null when there is none.
	 */
	protected String stopPiece() {
		// Removing the pending run first means a call from release leaves no nextPiece to fire
		// afterwards.
		handler.removeCallbacks(nextPiece);
		if (recorder == null) {
			return null;
		}
		try {
			// stop throws when no usable data was written. The path is still returned.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		camera.lock();
		return recordingPath;
	}

	/**
	 * The two views take turns: the piece plays in one while the other, with the piece before,
	 * is hidden once the new one is playing.
	 */
	protected void showPiece(String path) {
		MLog.a("Preview delay - play " + path);
		// startPiece has already advanced pieceCount, so piece 0 plays in view 0, piece 1 in view
		// 1, and so on.
		final PlayerVideoTextureView next = videoViews[pieceCount % 2];
		final PlayerVideoTextureView previous = videoViews[(pieceCount + 1) % 2];
		next.releaseVideo();
		next.preloadPlayerThread();
		// The views are swapped only once the player is available, so the previous piece stays on
		// screen until then. The visibility change is made on the UI thread.
		next.onPlayerAvailableListener = new Command() {
			@Override
			public void perform() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						next.setVisibility(View.VISIBLE);
						previous.setVisibility(View.INVISIBLE);
					}
				});
			}
		};
		next.prepareForPreviewDelay(this, path);
	}

	/**
	 * A second call finds the recorder and camera null and only removes the timer callback again.
	 */
	private void release() {
		stopPiece();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		release();
		super.onPause();
	}
}
