/*
 * Tests the download-more screen with a billing layer that reports every item unpaid unless Paid
 * marks its name as paid. @After clears Paid so a mark cannot carry into the next test. The
 * download tests build a zip in memory and serve it from a local HttpServer bound where the first
 * item's link points. They then tap that item, poll until the progress dialog closes, and check
 * the extracted files and the reference DB row. One test also feeds the screen's result back to
 * the home activity to check the new clip reaches the grid.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.privotra.cricket.R;
import com.sun.net.httpserver.HttpServer;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.inapp.Paid;
import com.zenvetra.utils.ResourceUtils;
import com.zenvetra.utils.VideoProcessingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The download-more screen lists the inapp_purchase_items catalogue; the billing here answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMoreVideoTest {
	@Before
	public void prepareCatalogue() {
		// An empty thumbnail id array; the catalogue still has to load for the size check below.
		DownloadMoreVideoActivity.prepareThumbIds(new int[0]);
		ResourceUtils.prepare(R.string.app_name, R.string.app_watermark, R.string.dropbox_key, R.string.dropbox_secret,
				R.string.youtube_key, R.string.app_public_key);
		// Every test indexes item 0, so an empty catalogue fails here rather than later.
		assertTrue(DownloadMoreVideoActivity.downloadMoreItems.size() > 0);
	}

	@After
	public void forgetPaid() {
		Paid.clear();
	}

	@Test
	public void everyItemShowsUnpaidAndAPurchaseLeavesItUnpaid() {
		ListView list = open();
		ListAdapter items = list.getAdapter();
		assertEquals(DownloadMoreVideoActivity.downloadMoreItems.size(), items.getCount());
		for (int i = 0; i < items.getCount(); i++)
			assertEquals(R.drawable.purchase, icon(list, i));

		// With billing answering unpaid, tapping an item shows the failure toast and leaves both
		// the flag and the icon unpaid.
		list.performItemClick(items.getView(0, null, list), 0, 0);
		assertEquals("Fail to perform the purchase", ShadowToast.getTextOfLatestToast());
		assertFalse(((DownloadMoreVideoActivity.DownloadMoreItem) items.getItem(0)).getPurchased());
		assertEquals(R.drawable.purchase, icon(list, 0));
	}

	@Test
	public void onlyAnItemPaidForShowsTheDownloadIcon() {
		// Only the first item's name is marked, so only row 0 should swap the purchase icon for
		// the download icon.
		Paid.set(DownloadMoreVideoActivity.downloadMoreItems.get(0).getName());
		ListView list = open();
		assertEquals(R.drawable.download, icon(list, 0));
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			assertEquals(R.drawable.purchase, icon(list, i));
	}

	@Test
	public void aPaidPackDownloadsAndItsClipsShowOnTheHomeScreenWhenTheScreenCloses() throws Exception {
		DownloadMoreVideoActivity.DownloadMoreItem item = DownloadMoreVideoActivity.downloadMoreItems.get(0);
		Paid.set(item.getName());
		// The pack: a clip, its step audio and a "_" file, served where the item's link points.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// try-with-resources closes the ZipOutputStream, which finishes the archive, so zip.size()
		// at the serve call counts every byte.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("pull_shot.mp4"));
			out.write(Files.readAllBytes(Paths.get("src/main/res/raw/cut.mp4")));
			out.putNextEntry(new ZipEntry("pull_shot1.mp3"));
			out.write(new byte[] {1, 2, 3});
			// A name starting with "_"; the test expects it not to be extracted.
			out.putNextEntry(new ZipEntry("_notes.txt"));
			out.write(new byte[] {4});
		}
		// Sends the exact archive length as Content-Length.
		HttpServer server = serve(item, zip, zip.size());
		try {
			LaunchActivity home = AppHost.launch().get();
			GridView grid = HomeJobTest.section(home, "Front Foot Shots").findViewById(R.id.grid_view);
			int tiles = grid.getAdapter().getCount();
			grid.performItemClick(null, tiles - 1, tiles - 1); // the Download More tile
			// Home starts the screen for a result with REQUEST_DOWNLOAD_VIDEO. That same intent
			// builds the screen here, so receiveResult can route back to home later.
			IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(LaunchActivity.REQUEST_DOWNLOAD_VIDEO, next.requestCode);
			ListView list = (ListView) Robolectric.buildActivity(DownloadMoreVideoActivity.class, next.intent).setup().get().findViewById(R.id.list);
			list.performItemClick(null, 0, 0);
			awaitDownload();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// The test expects the pack under this folder name inside the reference video dir.
			File pack = new File(VideoProcessingUtils.getRefVideoDir(), "red_double_handed_backhand");
			assertTrue(new File(pack, "pull_shot.mp4").exists());
			assertTrue(new File(pack, "pull_shot1.mp3").exists());
			assertFalse(new File(pack, "_notes.txt").exists());
			VideoDbAdapter db = DbUtility.openRefVideoDb();
			Cursor row = db.getVideoByName("Pull shot");
			// The DB row for the extracted clip points at the file in the pack folder.
			assertEquals(new File(pack, "pull_shot.mp4").getPath(), row.getString(VideoDbAdapter.IDX_PATH));
			db.close();

			// The screen closes: the home screen shows the new clip in its folder.
			shadowOf(home).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
			// Runs the result handling that home posts, so the grid is rebuilt before it is
			// counted.
			ShadowLooper.idleMainLooper();
			assertEquals(tiles + 1, grid.getAdapter().getCount());
			boolean shown = false;
			// Only laid-out children are scanned, so the new clip must be among the cells the grid
			// drew.
			for (int i = 0; i < grid.getChildCount(); i++)
				shown |= ((TextView) grid.getChildAt(i).findViewById(R.id.video_title)).getText().toString().equals("Pull shot");
			assertTrue(shown);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aPackSentWithoutAContentLengthStillDownloads() throws Exception {
		DownloadMoreVideoActivity.DownloadMoreItem item = DownloadMoreVideoActivity.downloadMoreItems.get(0);
		Paid.set(item.getName());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("pull_shot.mp4"));
			out.write(Files.readAllBytes(Paths.get("src/main/res/raw/cut.mp4")));
		}
		HttpServer server = serve(item, zip, 0); // 0: chunked, as many servers send
		try {
			AppHost.launch().get();
			open().performItemClick(null, 0, 0);
			awaitDownload();
			assertTrue(new File(new File(VideoProcessingUtils.getRefVideoDir(), "red_double_handed_backhand"), "pull_shot.mp4").exists());
		} finally {
			server.stop(0);
		}
	}

	/** Serves the pack where the item's link points, with that Content-Length (0 sends it chunked). */
	private static HttpServer serve(DownloadMoreVideoActivity.DownloadMoreItem item, ByteArrayOutputStream zip, long length) throws Exception {
		URL link = new URL(item.getLink());
		// Binds loopback at the link's port. The item's link must name an explicit port, because
		// getPort returns -1 otherwise and InetSocketAddress rejects it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", link.getPort()), 0);
		// Every request to the link's path receives the whole archive, whatever was asked for.
		server.createContext(link.getPath(), ex -> {
			ex.sendResponseHeaders(200, length);
			zip.writeTo(ex.getResponseBody());
			ex.close();
		});
		server.start();
		return server;
	}

	/** Waits while the download's progress dialog shows. */
	private static void awaitDownload() throws InterruptedException {
		// Polls at most 200 times at 50 ms, about 10 s, without asserting. A download that never
		// ends is caught by the caller's check on the dialog.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			// The download reports back through the main looper, so it must be idled for the
			// dialog to close.
			ShadowLooper.idleMainLooper();
		}
	}

	private static ListView open() {
		return (ListView) Robolectric.buildActivity(DownloadMoreVideoActivity.class).setup().get().findViewById(R.id.list);
	}

	private static int icon(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The icon is identified by the resource id the drawable was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.select)).getDrawable()).getCreatedFromResId();
	}
}
