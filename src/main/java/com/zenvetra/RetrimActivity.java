/*
 * Lets the user mark a sub-range of the selected video on a thumbnail strip, preview that range,
 * and save it as a new video that replaces the source. The touch listener moves the cursor and the
 * two range edges by writing directly into fields of the RetrimThumbnailView. During playback a
 * background thread moves that cursor every 30 ms and loops back to the range start. Thumbnail
 * bitmaps are generated off the UI thread on first resume and handed across configuration changes,
 * so they need not be rebuilt. Saving and thumbnail generation share one progress dialog, and the
 * screen orientation stays locked while it is shown.
 */
package com.zenvetra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.daldenix.utils.GeneralViewUtils;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.view.RetrimThumbnailView;

public class RetrimActivity extends Activity {

	public static final String SUFFIX_RETRIM = "-Retrim";

	private RetrimThumbnailView thumbnails;
	private VideoTextureView videoView;
	private boolean isPlaying;
	private Thread seekbarThread;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrim);
		getWindow().setBackgroundDrawable(null);

		thumbnails = (RetrimThumbnailView) findViewById(R.id.retrim_thumbnails);
		videoView = (VideoTextureView) findViewById(R.id.video_view);
		progressDialog = new ProgressDialog(this);

		thumbnails.setOnTouchListener(new RetrimThumbnailListener());

		// These are the bitmaps returned by onRetainNonConfigurationInstance before a
		// configuration change. On a fresh start this is null, which makes onResume generate them.
		Bitmap[] bmp = (Bitmap[]) getLastNonConfigurationInstance();
		if (bmp != null)
			thumbnails.setThumbs(bmp);

		VideoData video = LaunchActivity.getSelectedVideo();
		videoView.prepare(this, video.getUri(), video.getPath(), video.resourceId, video.getRotation());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With restored thumbnails only the time per thumbnail is recomputed, splitting the
		// duration into 20 steps; for example, a 40000 ms video gives a period of 2000 ms.
		if (thumbnails.getThumbs() != null)
			thumbnails.period = videoView.getDuration() / 20;
		else {
			/**
			 * Generate thumbnails
			 */
			showProgressDialog("Loading");

			new Thread() {
				public void run() {
					try {
						// A short delay comes before preparing thumbnails from the video view. An
						// interrupt is only logged, and generation still continues.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					thumbnails.prepare(videoView);
					// invalidate and the dialog must run on the UI thread, so the redraw is posted
					// back after prepare returns.
					runOnUiThread(new Runnable() {
						public void run() {
							thumbnails.invalidate();
							hideProgressDialog();
						}
					});
				};
			}.start();
		}

	}

	@Override
	public Bitmap[] onRetainNonConfigurationInstance() {
		return thumbnails.getThumbs();
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from outliving the window if the activity pauses during
		// work.
		progressDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag makes the seekbar loop's condition fail, and the interrupt wakes the
		// thread from its sleep.
		isPlaying = false;
		if (seekbarThread != null)
			seekbarThread.interrupt();
		videoView.release();
		super.onDestroy();
	}

	public void playClicked(View v) {
		if (isPlaying) {
			isPlaying = false;
			((ImageButton) v).setImageResource(R.drawable.play);
			videoView.pause();
			seekbarThread.interrupt();
		} else {
			// If the current position lies outside start..end, playback restarts at the range
			// start; a position inside the range resumes where it is.
			thumbnails.prepareToPlay();
			// start point
			if (videoView.getCurrentPosition() < thumbnails.start || videoView.getCurrentPosition() > thumbnails.end) videoView
					.seekTo(thumbnails.start);

			seekbarThread = new Thread() {
				public void run() {
					// The loop runs at least once, then repeats every 30 ms while playing and
					// before the position reaches end. The sleep's exception is ignored, so an
					// interrupt from pause only cuts the wait short.
					do {
						try {
							Thread.sleep(30);
						} catch (Exception e) {
						}

						thumbnails.updateSeekbarCursor(videoView);

						runOnUiThread(new Runnable() {
							public void run() {
								thumbnails.invalidate();
							}
						});

					} while (isPlaying && videoView.getCurrentPosition() < thumbnails.end);

					// Reaching end while still playing calls playClicked twice. The first call
					// pauses and interrupts this thread; the second starts a new thread and seeks
					// back to start if the position has passed end, which makes playback loop.
					if (isPlaying)
						runOnUiThread(new Runnable() {
							public void run() {
								playClicked(v);
								playClicked(v);
							}
						});
				};
			};

			// The flag is set before the thread starts, so the loop's first check already sees
			// playback as running.
			isPlaying = true;
			((ImageButton) v).setImageResource(R.drawable.pause);
			videoView.play();
			seekbarThread.start();
		}
	}

	public void saveClicked(View v) {
		showProgressDialog("Processing video");
		final RetrimActivity activity = this;
		new Thread() {
			public void run() {
				VideoData video = LaunchActivity.getSelectedVideo();
				// For example, a video named "clip" becomes "clip-Retrim", which is then made
				// unique and given ".mp4".
				String videoName = video.getName() + SUFFIX_RETRIM;
				String start = thumbnails.getStartString();
				String duration = thumbnails.getDurationString();

				videoName = VideoUtility.findNonDuplicateName(videoName) + ".mp4";

				String fileOutput = VideoProcessingUtils.getTempVideoDir() + videoName;

				// Start and duration come from the thumbnail view as strings, and the output goes
				// to the temp video directory. The source is deleted only after this call returns.
				VideoProcessingUtils.retrimAndInsertVideo(activity, videoName, video.getPath(), fileOutput, start, duration);

				// Delete the original
				VideoUtility.deleteVideo(video, null);

				// The folder reload and the dialogs run on the UI thread once the file work is
				// done.
				runOnUiThread(new Runnable() {
					public void run() {
						// Reload the folders
						LaunchActivity.getCurrInstance().reloadFolders();

						hideProgressDialog();
						GeneralViewUtils.showAlertDialog(activity, "Video is retrimmed successfully").show();
					}
				});

			};
		}.start();

	}

	private void showProgressDialog(String msg) {
		progressDialog.setTitle(msg);
		progressDialog.show();
		// Orientation stays locked while the dialog is up; hideProgressDialog dismisses the dialog
		// and unlocks orientation together.
		GeneralViewUtils.lockOrientation(this);
	}

	private void hideProgressDialog() {
		progressDialog.dismiss();
		GeneralViewUtils.unlockOrientation(this);
	}

	/*************************************************************************
	 * Private classes
	 *************************************************************************/

	private class RetrimThumbnailListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			event.getY();

			// A press selects at most one drag target, tested in the order cursor, left edge,
			// right edge, each with 30 px of slack. For example, with the cursor at 100..120, a
			// touch at 140 grabs the cursor.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// set drag point
				if (x >= thumbnails.cursorRect.left - 30 && x <= thumbnails.cursorRect.right + 30) {
					thumbnails.cursorDragged = true;
				} else if (x >= thumbnails.retrimRect.left - 30 && x <= thumbnails.retrimRect.left + 30) {
					thumbnails.leftSideDragged = true;
				} else if (x >= thumbnails.retrimRect.right - 30 && x <= thumbnails.retrimRect.right + 30) {
					thumbnails.rightSideDragged = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The cursor is 20 px wide, centred on the finger, follows it only inside the
				// range, and seeks the video to the matching time. Each edge moves only while the
				// range stays wider than two thumbnails and at least 15 px from the view's side;
				// for example, with thumbW 40 and the right edge at 300, the left edge stays below
				// 220.
				if (thumbnails.cursorDragged && x >= thumbnails.retrimRect.left && x <= thumbnails.retrimRect.right) {
					thumbnails.cursorRect.left = x - 10;
					thumbnails.cursorRect.right = x + 10;
					videoView.seekTo(thumbnails.fromXtoDuration(x));
					thumbnails.invalidate();
				} else if (thumbnails.leftSideDragged && thumbnails.retrimRect.right - x > thumbnails.thumbW * 2 && x >= 15) {
					// keep at least 15 px from the left edge
					thumbnails.retrimRect.left = x;
					thumbnails.invalidate();
				} else if (thumbnails.rightSideDragged && x - thumbnails.retrimRect.left > thumbnails.thumbW * 2
						&& x <= v.getWidth() - 15) {
					// keep at least 15 px from the right edge
					thumbnails.retrimRect.right = x;
					thumbnails.invalidate();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Releasing ends every drag. A cursor that ended up more than 10 px outside the
				// range is then re-centred on the nearer edge.
				thumbnails.cursorDragged = false;
				thumbnails.leftSideDragged = false;
				thumbnails.rightSideDragged = false;

				// Move the cursor back inside the retrim range
				if (thumbnails.cursorRect.left < thumbnails.retrimRect.left - 10) {
					thumbnails.cursorRect.left = thumbnails.retrimRect.left - 10;
					thumbnails.cursorRect.right = thumbnails.retrimRect.left + 10;
				} else if (thumbnails.cursorRect.right > thumbnails.retrimRect.right + 10) {
					thumbnails.cursorRect.left = thumbnails.retrimRect.right - 10;
					thumbnails.cursorRect.right = thumbnails.retrimRect.right + 10;
				}

				thumbnails.invalidate();
			}
			// Returning true consumes each event, so MOVE and UP keep arriving after DOWN.
			return true;
		}

	}

}
