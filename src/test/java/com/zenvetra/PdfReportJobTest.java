/*
 * Tests for PDF reports. Frames captured with notes in the player's report mode become pages, the
 * PDF is built on a worker thread, and the viewer then opens it. Other tests cover the home
 * screen's Reports folder (opening, renaming, deleting and sharing by mail and Dropbox) and
 * CaptureActivity's editor of stored note messages. Native graphics mode makes bitmaps hold real
 * pixels, which ink relies on. report writes report files directly under filesDir/Reports before
 * launch so that the folder lists them. waitFor discards any starts of other screens while it
 * polls. The Dropbox folder property one test sets is cleared after every test.
 */
package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldenix.utils.PropertiesLoader;
import com.dropbox.client2.DropboxAPI;
import com.lowagie.text.pdf.PdfReader;
import com.privotra.cricket.AppHost;
import com.quarotia.utils.CaptureUtility;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.PdfMessageDbAdapter;
import com.zenvetra.model.PreviewItem;
import com.zenvetra.model.Report;
import com.zenvetra.piccapture.CaptureActivity;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.utils.PdfUtility;
import com.zenvetra.videorecord.PreviewActivity;
import com.zenvetra.view.ShareReportDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Job 12: frames captured with notes in the player's report mode become a PDF report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReportJobTest {

	/**
	 * Fills the dialog's text field and presses OK. When the name is refused, the dialog stays
	 * open for another try.
	 */
	static void type(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.draw_text)).setText(text);
		dialog.findViewById(R.id.draw_text_ok_btn).performClick();
	}

	/** Capture button of the report bar, then note lines tapped in CaptureActivity and saved. */
	private static String capture(SingleVideoActivity player, int... lines) {
		// Returns the note exactly as the editor shows it at save, with one line for each tapped
		// option, so callers can compare it with the stored text and the page.
		player.findViewById(R.id.controller_pdf).findViewWithTag("Capture").performClick();
		CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class,
				shadowOf(player).getNextStartedActivity()).setup().get();
		// Only the first capture of a report asks for the stroke; the second stroke is chosen.
		ListView strokes = (ListView) screen.findViewById(R.id.stroke_lst);
		// The stroke list is absent once a stroke has been chosen. Either way the title must name
		// Pull Shot, which is position 1.
		if (strokes != null)
			strokes.performItemClick(strokes.getAdapter().getView(1, null, strokes), 1, 1);
		assertEquals("Stroke: Pull Shot", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		ListView options = (ListView) screen.findViewById(R.id.options);
		for (int line : lines)
			options.performItemClick(options.getAdapter().getView(line, null, options), line, line);
		String note = ((TextView) screen.findViewById(R.id.edit_text)).getText().toString();
		screen.findViewById(R.id.save_btn).performClick();
		// A successful save closes the capture screen.
		assertTrue(screen.isFinishing());
		return note;
	}

	/** The next start of that screen (the splash may be started in between). */
	static Intent waitFor(Activity from, Class<?> screen) throws InterruptedException {
		// Polls for up to 300 × 50 ms, or 15 s, idling the looper each round. Started intents for
		// other screens are consumed here, and later checks can no longer see them.
		for (int i = 0; i < 300; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			// ComponentName(from, screen) pairs the caller's package with the screen class, so
			// only that screen's start matches.
			if (next != null && new ComponentName(from, screen).equals(next.getComponent()))
				return next;
		}
		throw new AssertionError("no " + screen.getName());
	}

	@Test
	public void capturesThreeFramesWithNotesAndMakesAPagePerCaptureInCaptureOrder() throws Exception {
		SingleVideoActivity player = PictureSharingJobTest.openPlayer();
		player.findViewById(R.id.controller2).findViewWithTag("Report").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pdf_report_btn).performClick();
		type(ShadowDialog.getLatestDialog(), "Knee");
		// Naming the report switches the player to the report bar.
		assertEquals(View.VISIBLE, player.findViewById(R.id.controller_pdf).getVisibility());

		// The first frame takes a stage heading, the second (same stroke, handed back) a flaw.
		assertEquals("Stance\n", capture(player, 0));
		// The stroke chosen in the first capture is kept in a static field and reused by later
		// captures.
		assertEquals("Pull Shot", VideoActivity.selectedStroke.getName());
		assertEquals("Weight on the front foot\n", capture(player, 1));
		// The third capture taps options 0, 1 and 2, so its note holds three lines. The notes
		// array follows capture order.
		String[] notes = {"Stance\n", "Weight on the front foot\n", capture(player, 0, 1, 2)};
		File temp = new File(PdfUtility.getPdfsDir(), "Knee");
		// The working folder holds one picture for each capture. Pictures and notes are numbered
		// from 0, so Txt/1.txt is the second capture's note.
		assertEquals(3, new File(temp, "Pic").list().length);
		assertEquals("Weight on the front foot\n", new String(Files.readAllBytes(new File(temp, "Txt/1.txt").toPath())));

		player.findViewById(R.id.preview_btn).performClick();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
				shadowOf(player).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) preview.findViewById(R.id.preview_list);
		assertEquals(3, rows.getAdapter().getCount());
		// Row i shows capture i's picture with its own note.
		for (int i = 0; i < 3; i++) {
			// Pictures are named 0.jpeg, 1.jpeg and 2.jpeg, in capture order.
			assertEquals(i + ".jpeg", ((PreviewItem) rows.getAdapter().getItem(i)).getImageUri().getLastPathSegment());
			assertEquals(notes[i], ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text)).getText().toString());
		}

		player.findViewById(R.id.controller_pdf).findViewWithTag("Finish").performClick();
		// The PDF is made on a worker thread, then the viewer opens.
		Intent view = waitFor(player, PdfViewActivity.class);
		File pdf = new File(PdfUtility.getOutputReportDir(), "Knee/Knee.pdf");
		// The viewer's HTML_FILE_REPORT extra carries the path of the PDF itself.
		assertEquals(pdf.getPath(), view.getStringExtra(PdfViewActivity.HTML_FILE_REPORT));
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(3, reader.getNumberOfPages());
		// Each page is 792 × 612 points: wider than it is tall.
		assertEquals(792, reader.getPageSize(1).getWidth(), 0);
		assertEquals(612, reader.getPageSize(1).getHeight(), 0);
		assertTrue(new File(PdfUtility.getOutputReportDir(), "Knee/Knee.jpg").length() > 0);
		// The viewer shows the report's page images through its index.html.
		File index = new File(pdf.getParent(), PdfViewActivity.INDEX);
		assertTrue(new String(Files.readAllBytes(index.toPath())).contains("Knee1.jpg"));
		// Page i carries note i: the longer the note, the more ink in the page's note column.
		assertTrue(ink(pdf, 0) < ink(pdf, 1) && ink(pdf, 1) < ink(pdf, 2));
		PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, view).setup().get();
		assertEquals("file://" + index.getPath(),
				shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The page answers with its page number on the WebView's bridge thread; the view changes on the UI thread.
		PdfViewActivity.JavaScriptHandler cpjs = (PdfViewActivity.JavaScriptHandler)
				shadowOf((WebView) viewer.findViewById(R.id.web_view)).getJavascriptInterface("cpjs");
		TextView pageNum = viewer.findViewById(R.id.page_num);
		// A one-element array lets the anonymous listener record the thread. Captured locals must
		// be effectively final.
		Thread[] changedOn = new Thread[1];
		pageNum.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				changedOn[0] = Thread.currentThread();
			}
		});
		// The bridge call comes from its own thread and is joined first. The text changes only
		// after the main looper is idled, and it changes on that looper's thread: "2" and "3"
		// become "2 / 3".
		Thread bridge = new Thread(() -> cpjs.retreivePageNumber("2", "3"));
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 / 3", pageNum.getText().toString());
		assertEquals(Looper.getMainLooper().getThread(), changedOn[0]);
		// Finishing removes the working folder and hides the report bar.
		assertFalse(temp.exists());
		assertEquals(View.GONE, player.findViewById(R.id.controller_pdf).getVisibility());
	}

	/** Dark pixels in the note column (x 431 to 780, y 54 to 576) of page i's image beside the PDF. */
	private static int ink(File pdf, int i) {
		// Counts pixels whose red channel is below 0x60 within x 431 to 779 and y 54 to 575, since
		// both upper bounds are exclusive. Dark text has a low red channel, while a white page
		// does not. Page images are numbered from 0.
		Bitmap page = BitmapFactory.decodeFile(new File(pdf.getParent(), "Knee" + i + ".jpg").getPath());
		int dark = 0;
		for (int x = 431; x < 780; x++)
			for (int y = 54; y < 576; y++)
				dark += Color.red(page.getPixel(x, y)) < 0x60 ? 1 : 0;
		return dark;
	}

	@After
	public void forgetDropbox() {
		// Clearing the property stops later tests from uploading into this test's temporary
		// folder.
		System.clearProperty(DropboxAPI.FOLDER_SETTING);
	}

	/**
	 * Set by report, so each test must call report before it uses this field.
	 */
	private static File REPORTS;

	/** A report as PdfUtility leaves it: Reports/NAME/NAME.pdf and its thumbnail. */
	static byte[] report(String name) throws Exception {
		REPORTS = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Reports");
		new File(REPORTS, name).mkdirs();
		// The content is only compared byte for byte after a rename or a share. The thumbnail is a
		// single byte.
		byte[] pdf = ("%PDF " + name).getBytes();
		Files.write(new File(REPORTS, name + "/" + name + ".pdf").toPath(), pdf);
		Files.write(new File(REPORTS, name + "/" + name + ".jpg").toPath(), new byte[] {1});
		return pdf;
	}

	/** The home screen's Reports folder, opened with its bottom-bar button. */
	static ListView reportList(LaunchActivity home) {
		// The Reports folder becomes the first section, and its list is that section's list_view.
		home.reportClicked(null);
		ViewGroup sections = (ViewGroup) home.findViewById(R.id.folder_section_view);
		return (ListView) sections.getChildAt(0).findViewById(R.id.list_view);
	}

	/** The row's blue arrow opens the edit dialog (rename, share, delete). */
	static Dialog edit(ListView list, int position) {
		// The row's select view opens the edit dialog. The latest dialog is returned.
		list.getAdapter().getView(position, null, list).findViewById(R.id.select).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void reportsFolderOpensRenamesRefusingATakenNameAndDeletesAfterAsking() throws Exception {
		byte[] knee = report("Knee");
		report("Hip");
		LaunchActivity home = AppHost.launch().get();
		ListView list = reportList(home);
		assertEquals(2, list.getAdapter().getCount());
		// No list order is assumed, so the position of Knee is looked up.
		int at = ((Report) list.getAdapter().getItem(0)).getName().equals("Knee") ? 0 : 1;

		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		assertEquals(new File(REPORTS, "Knee/Knee.pdf").getPath(),
				waitFor(home, PdfViewActivity.class).getStringExtra(PdfViewActivity.HTML_FILE_REPORT));

		edit(list, at).findViewById(R.id.gallery_btn).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		// " Hip " is refused as a taken name, so the name is trimmed before the comparison. The
		// dialog stays open for another entry.
		type(name, " Hip ");
		assertEquals("PDF Report Name already exists, please enter another name.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(name.isShowing());
		type(name, "Elbow");
		// A rename moves the folder and renames the PDF after it, keeping its bytes. The old
		// folder is gone, and the adapter item at the same position shows the new name.
		assertArrayEquals(knee, Files.readAllBytes(new File(REPORTS, "Elbow/Elbow.pdf").toPath()));
		assertFalse(new File(REPORTS, "Knee").exists());
		assertEquals("Elbow", ((Report) list.getAdapter().getItem(at)).getName());
		// The renamed report has no index.html: it opens in the viewer page that the app holds.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, waitFor(home, PdfViewActivity.class)).setup().get();
		Uri page = Uri.parse(shadowOf((WebView) viewer.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("/android_asset/pdfviewer/index.html", page.getPath());
		// The url query parameter carries the PDF's file Uri in single quotes.
		assertEquals("'file://" + new File(REPORTS, "Elbow/Elbow.pdf") + "'", page.getQueryParameter("url"));
		// Reading a first byte from each asset shows that it exists and is not empty.
		for (String file : new String[] {"index.html", "pdf.min.js", "pdf.worker.min.js"})
			assertTrue(viewer.getAssets().open("pdfviewer/" + file).read() > 0);

		edit(list, at).findViewById(R.id.delete_btn).performClick();
		// The report stays on disk until the confirmation's positive button is pressed. After
		// idling, only Hip is left.
		assertTrue(new File(REPORTS, "Elbow").exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(REPORTS, "Elbow").exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hip", ((Report) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void renameRefusesABlankNameAndChangesOnlyTheReportsOwnFolder() throws Exception {
		byte[] pdf = report("e");
		LaunchActivity home = AppHost.launch().get();
		ListView list = reportList(home);
		edit(list, 0).findViewById(R.id.gallery_btn).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		// A blank name (a single space) is refused with its own message, and the report is left
		// untouched.
		type(name, " ");
		assertEquals("Please enter a name for the PDF Report.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(new File(REPORTS, "e/e.pdf").exists());
		// "e" is in the folders above too ("files"); they keep their names.
		type(name, "Elbow");
		assertArrayEquals(pdf, Files.readAllBytes(new File(REPORTS, "Elbow/Elbow.pdf").toPath()));
		assertEquals("Elbow", ((Report) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void sharedReportGoesOutByMailAndToDropbox() throws Exception {
		File cloud = Files.createTempDirectory("dropbox").toFile();
		// The Dropbox folder setting points uploads at a temporary directory, so the uploaded copy
		// can be read back.
		System.setProperty(DropboxAPI.FOLDER_SETTING, cloud.getPath());
		byte[] pdf = report("Knee");
		LaunchActivity home = AppHost.launch().get();
		edit(reportList(home), 0).findViewById(R.id.camera_btn).performClick();
		ReportSharingActivity screen = Robolectric.buildActivity(ReportSharingActivity.class,
				waitFor(home, ReportSharingActivity.class)).setup().get();

		screen.findViewById(R.id.email).performClick();
		// The mail intent sits inside the chooser's EXTRA_INTENT, and its attachment is read from
		// EXTRA_STREAM.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// A public copy (Knee.pdf, or Knee0.pdf... when taken) is attached and uploaded.
		assertEquals(new File(PdfUtility.PDF_DIR), attached.getParentFile());
		assertArrayEquals(pdf, Files.readAllBytes(attached.toPath()));

		screen.findViewById(R.id.dropbox).performClick();
		// Confirming starts the upload. The loop waits up to 500 × 10 ms, or 5 s, for a new alert
		// to replace the confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == asked; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The upload's result is shown.
		assertEquals(ShareReportDialog.UPLOAD_SUCCESS, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The upload keeps the attached public copy's file name.
		assertArrayEquals(pdf, Files.readAllBytes(new File(cloud, attached.getName()).toPath()));
	}

	@Test
	public void withoutStrokeChoiceNotesComeFromStoredMessagesThatTheEditorAddsTo() throws Exception {
		AppHost.launch();
		// With stroke choice turned off, CaptureActivity lists the stored messages instead of
		// strokes. One message is stored, so there is one option. capturedBitmap gives the screen
		// a frame to save.
		ReflectionHelpers.setStaticField(PropertiesLoader.class, "pdfHasSelectStroke", false);
		PdfMessageDbAdapter db = DbUtility.openPdfMessageDb();
		db.insertMessage("Head falls over");
		db.close();
		CaptureUtility.capturedBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		File temp = new File(PdfUtility.getPdfsDir(), "Hip");
		CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra(CaptureActivity.EXTRA_PARENT_PATH, temp.getPath())).setup().get();
		ListView options = (ListView) screen.findViewById(R.id.options);
		assertEquals(1, options.getAdapter().getCount());

		// The message editor is a fragment tagged "". Idling commits its transaction before its
		// view is looked up.
		screen.findViewById(R.id.change_stroke_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View editor = screen.getFragmentManager().findFragmentByTag("").getView();
		EditText text = (EditText) editor.findViewById(R.id.edit_text);
		// Pressing Add with the field still empty must add nothing. The second press stores the
		// typed message.
		editor.findViewById(R.id.add_btn).performClick();
		text.setText("Keep the head still");
		editor.findViewById(R.id.add_btn).performClick();
		editor.findViewById(R.id.finish_editing_btn).performClick();
		// The empty field added nothing; the new message is stored and offered.
		assertEquals(2, options.getAdapter().getCount());
		db = DbUtility.openPdfMessageDb();
		Cursor rows = db.getAllItems();
		assertEquals(2, rows.getCount());
		rows.close();
		db.close();

		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
		screen.findViewById(R.id.save_btn).performClick();
		assertEquals("Keep the head still\n", new String(Files.readAllBytes(new File(temp, "Txt/0.txt").toPath())));
		assertTrue(new File(temp, "Pic/0.jpeg").length() > 0);
	}

	@Test
	public void messagesDraggedInTheEditorKeepTheirOrderAfterFinish() throws Exception {
		AppHost.launch();
		ReflectionHelpers.setStaticField(PropertiesLoader.class, "pdfHasSelectStroke", false);
		PdfMessageDbAdapter db = DbUtility.openPdfMessageDb();
		db.insertMessage("Head falls over");
		db.insertMessage("Front elbow high");
		db.close();
		CaptureUtility.capturedBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra(
				CaptureActivity.EXTRA_PARENT_PATH, new File(PdfUtility.getPdfsDir(), "Hip").getPath())).setup().get();
		screen.findViewById(R.id.change_stroke_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View editor = screen.getFragmentManager().findFragmentByTag("").getView();
		// The first row's handle is dragged onto the second row; Finish follows without Edit.
		ListView list = (ListView) editor.findViewById(R.id.messages);
		View first = list.getChildAt(0), second = list.getChildAt(1);
		// x falls inside the drag handle's width, and y is the middle of the first row. The move
		// ends at the middle of the second row, and all three events share one timestamp.
		float x = first.findViewById(R.id.drag_handler).getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		float to = second.getTop() + second.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
		editor.findViewById(R.id.finish_editing_btn).performClick();

		db = DbUtility.openPdfMessageDb();
		Cursor rows = db.getAllItems();
		rows.moveToFirst();
		// After Finish, the stored order follows the drag: the former second message now comes
		// first.
		assertEquals("Front elbow high", rows.getString(PdfMessageDbAdapter.IDX_MESSAGE));
		rows.close();
		db.close();
	}
}
