/*
 * Two tests drive the picture-sharing screen, where a still picture is cropped, mailed and saved.
 * The first test opens a clip in the player through the home grid and taps the capture control. It
 * then drags the crop frame and checks that the mailed file and the gallery insert both have the
 * cropped size. The second test builds the screen directly around a blue full-size still with a
 * speedometer caption. It checks that the gallery save waits for storage permission and that the
 * caption is drawn only in the bottom-left corner. The static CaptureUtility.capturedBitmap
 * carries the still into the screen, and a stream registered on the shadow content resolver
 * collects the saved JPEG bytes.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.daldenix.utils.Size;
import com.privotra.cricket.AppHost;
import com.quarotia.utils.CaptureUtility;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.view.CaptureImageRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/** Job 11: a still from the player, cropped, sent by e-mail and saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSharingJobTest {

	/** The single player on a user clip, as a tap on the home screen opens it. */
	static SingleVideoActivity openPlayer() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		// PlayerClips.add imports the clip under this name, and tap then clicks that name in the
		// home grid, which starts the player.
		PlayerClips.add(home, "Batting");
		PlayerClips.tap(home, "Batting");
		// The player is built from the intent the tap started, so it receives whatever extras the
		// home screen put on it.
		SingleVideoActivity player = Robolectric.buildActivity(SingleVideoActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The video view is handed a 640x360 surface texture and the main looper is idled, as a
		// window would do.
		PlayerClips.surface(player.getVideoView());
		return player;
	}

	/**
	 * The down, move and up events share one timestamp and metastate 0, and the move and the up
	 * both land at (x+dx, y+dy).
	 */
	private static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void captureCropsTheStillAndMailsItAndSavesItToTheGallery() throws Exception {
		SingleVideoActivity player = openPlayer();
		player.findViewById(R.id.controller2).findViewWithTag("Capture").performClick();
		// The still is read from the static field right after the click, before the sharing screen
		// is built from the started intent.
		Bitmap still = CaptureUtility.capturedBitmap;
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(PictureSharingActivity.class.getName(), next.getComponent().getClassName());
		PictureSharingActivity screen = Robolectric.buildActivity(PictureSharingActivity.class, next).setup().get();

		// Dragging the crop frame's handle 100 px right and 60 px down leaves that much less picture.
		CaptureImageRect frame = (CaptureImageRect) screen.findViewById(R.id.capture_img_rect);
		// The frame is exactly as wide as the still, so a drag measured in view pixels is the same
		// number of bitmap pixels; the subtraction below depends on this.
		assertEquals(still.getWidth(), frame.getWidth());
		drag(frame, frame.getWidth() / 2f, frame.getHeight() / 2f, 100, 60);
		// For example, a 640x360 still would be expected to crop to 540x300.
		int w = still.getWidth() - 100, h = still.getHeight() - 60;

		// The view argument is null, and the call opens the save dialog whose items are clicked
		// next.
		screen.saveClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.email).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// The started intent is a chooser, and the actual mail intent is wrapped inside it under
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The cropped picture is written to a fixed file in the app directory, and the mail
		// attaches that file.
		assertEquals(new File(VideoUtility.getAppDirInSdCard(), "Shared Image.jpg").getPath(), attached.getPath());
		Bitmap mailed = BitmapFactory.decodeFile(attached.getPath());
		assertEquals(w, mailed.getWidth());
		assertEquals(h, mailed.getHeight());

		// Save to gallery: the cropped JPEG goes into the media store once storage may be written.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Storage permission was granted on the line above, so this save is expected to go
		// through.
		ShadowContentResolver media = shadowOf(screen.getContentResolver());
		// The counter starts at 0 and the stream below is registered at id 1, which is the row the
		// test expects this insert to return.
		media.setNextDatabaseIdForInserts(0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Any output stream opened on that URI writes into this buffer, so the JPEG can be decoded
		// without touching disk.
		media.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);
		// The dialog is opened a second time because the first one was used for the e-mail choice.
		screen.saveClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.save_gallery).performClick();
		// Exactly one row is inserted, so the picture is saved once.
		assertEquals(1, media.getInsertStatements().size());
		// decodeByteArray returns null when the bytes are not an image, so the assertion on the
		// next line catches an empty write.
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		assertNotNull(saved);
		// The gallery copy has the same cropped size as the mailed copy.
		assertEquals(w, saved.getWidth());
		assertEquals(h, saved.getHeight());
	}

	@Test
	public void speedometerCaptionIsDrawnOnThePictureAndTheGalleryWaitsForStoragePermission() throws Exception {
		// The still is filled with pure blue, whose red channel is 0, so any red found later must
		// come from the caption.
		Size full = CaptureUtility.resultBitmapSize();
		Bitmap blue = Bitmap.createBitmap((int) full.width, (int) full.height, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		// The still is set before the screen is built, because the screen reads it from this
		// static field and receives only the caption as an extra.
		CaptureUtility.capturedBitmap = blue;
		PictureSharingActivity screen = Robolectric.buildActivity(PictureSharingActivity.class, new Intent()
				.putExtra(PictureSharingActivity.SPEEDOMETER_CAPTION, "Speed: 120 km/h")).setup().get();
		ShadowContentResolver media = shadowOf(screen.getContentResolver());
		media.setNextDatabaseIdForInserts(0);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		media.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);

		// Nothing is saved until storage may be written; a refusal says why.
		screen.saveClicked(null);
		// No permission has been granted in this test, so the click must only request it.
		ShadowDialog.getLatestDialog().findViewById(R.id.save_gallery).performClick();
		assertEquals(0, media.getInsertStatements().size());
		// The request code of the pending request is reused, so the screen treats the results
		// below as answers to its own request.
		int request = shadowOf(screen).getLastRequestedPermission().requestCode;
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// A refusal shows the toast and inserts nothing.
		screen.onRequestPermissionsResult(request, storage, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("We need permission to save to gallery", ShadowToast.getTextOfLatestToast());
		assertEquals(0, media.getInsertStatements().size());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
		// Only after both the grant and the granted result does the save run and fill the buffer.
		screen.onRequestPermissionsResult(request, storage, new int[] { PackageManager.PERMISSION_GRANTED });

		// The whole picture, with the caption's red text in its bottom-left corner only.
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		// The full width is kept, so no crop was applied.
		assertEquals(blue.getWidth(), saved.getWidth());
		View caption = screen.findViewById(R.id.speedometer_caption);
		// The bottom of the frame's destination rect marks where the picture ends on screen. The
		// caption area is measured upward from it by the caption view's height.
		int bottom = (int) CaptureUtility.getCaptureDestRect(screen.findViewById(R.id.capture_img_rect)).bottom;
		assertTrue(redPixels(saved, 0, bottom - caption.getHeight(), caption.getWidth(), bottom) > 0);
		// A box of the same size in the top-left corner must hold no red at all.
		assertEquals(0, redPixels(saved, 0, 0, caption.getWidth(), caption.getHeight()));
	}

	/**
	 * Counts pixels in the half-open box [left, right) by [top, bottom) whose red channel is above
	 * 128. The threshold keeps JPEG noise on blue from being counted. For example, pure blue has
	 * red 0 and is skipped, while strong red text passes.
	 */
	private static int redPixels(Bitmap b, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				n += Color.red(b.getPixel(x, y)) > 128 ? 1 : 0;
		return n;
	}
}
