package com.zenvetra.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.model.PlistPdfStroke;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

/**
 * The shipped ReferenceShots.txt and ReportMessage.txt plists, read by PlistUtility as the home screen and the PDF
 * capture screen load them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlistUtilityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private int res(String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	@Test
	public void referenceClipsSeedTheDbIntoTheReferenceFoldersWithTheirLearnSteps() {
		PropertiesLoader.prepare();
		PlistUtility.loadRefVideo();
		VideoUtility.prepare();
		VideoProcessingUtils.prepare();
		// The first call seeds the reference and step DBs from the plist, the second reads them back.
		assertEquals(4, VideoUtility.getRefVideos().size());
		VideoList clips = VideoUtility.getRefVideos();

		ArrayList<String> folders = new ArrayList<String>();
		for (PropertiesLoader.ReferenceFolder f : PropertiesLoader.getReferenceFolders()) folders.add(f.getTitle());
		ArrayList<String> names = new ArrayList<String>();
		VideoData coverDrive = null;
		for (VideoData v : clips) {
			names.add(v.getName());
			assertTrue(v.folder, folders.contains(v.folder));
			assertNotEquals(0, v.getThumbId());
			assertNotEquals(v.getRawFileName(), 0, res(v.getRawFileName(), "raw"));
			if (v.getName().equals("Cover Drive")) coverDrive = v;
		}
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Cover Drive", "Straight Drive", "Pull Shot", "Square Cut")));

		// The learn-mode clip: seven steps, each with its image and its audio named <file>_<n>.
		assertEquals("Front Foot", coverDrive.folder);
		assertEquals(7, coverDrive.steps.length);
		assertTrue(coverDrive.steps[0].startsWith("Stance"));
		for (int i = 1; i <= 7; i++) {
			assertNotEquals(0, res("cover_drive_" + i, "drawable"));
			assertNotEquals(0, res("cover_drive_" + i, "raw"));
		}
	}

	@Test
	public void pdfStrokesHoldTheirStagesEachWithItsFlaws() {
		PlistUtility.loadPdfStroke();

		ArrayList<PlistPdfStroke> strokes = PlistUtility.pdfStrokes();
		assertEquals(3, strokes.size());
		assertEquals("Cover Drive", strokes.get(0).getName());
		for (PlistPdfStroke s : strokes) {
			ArrayList<String> stages = new ArrayList<String>();
			for (Map stage : s.getStages()) {
				stages.add((String) stage.get("name"));
				// CaptureActivity lists each stage followed by its flaws.
				assertTrue(((ArrayList<?>) stage.get("flaws")).get(0) instanceof String);
			}
			assertArrayEquals(new String[] {"Stance", "Backlift", "Stride", "Contact", "Follow-through"}, stages.toArray());
		}
	}
}
