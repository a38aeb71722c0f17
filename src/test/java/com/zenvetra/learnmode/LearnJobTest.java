/*
 * Opens the first clip of the home screen's learn section and checks LearnModeActivity. The screen
 * has one list row and one gallery image per step, and the big image follows the selected step.
 * The audio button toggles its label, the play button starts the clip's player, and the step
 * buttons stop at the ends. Every MediaPlayer source is given a 3000 ms duration before the home
 * screen launches. The learn screen is built from the intent recorded by the grid tap.
 */
package com.zenvetra.learnmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.zenvetra.FolderSectionAdapter;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Learn mode from the home screen's Learn Mode section: the seeded reference clip's steps, step images and audio. */
@RunWith(RobolectricTestRunner.class)
public class LearnJobTest {
	private LaunchActivity home;
	private LearnModeActivity learn;

	@Before
	public void openTheFirstLearnClip() {
		// Each media source reports a duration of 3000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		home = AppHost.launch().get();
		ViewGroup sections = home.findViewById(R.id.folder_section_view);
		// The learn section is found by its label rather than its position; the grid click passes
		// a real item view and id, as a touch would.
		for (int i = 0; i < sections.getChildCount(); i++) {
			View section = sections.getChildAt(i);
			if (FolderSectionAdapter.SECTION_LEARN.equals(((TextView) section.findViewById(R.id.folder_lbl)).getText().toString())) {
				GridView grid = section.findViewById(R.id.grid_view);
				grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
			}
		}
		// The learn screen is built from the intent that the grid tap recorded on the home screen.
		learn = Robolectric.buildActivity(LearnModeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * assertSame against this bitmap checks that the big image is the step image object itself,
	 * not an equal copy.
	 */
	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) learn.findViewById(R.id.big_thumb)).getDrawable()).getBitmap();
	}

	/**
	 * Gallery children are indexed by step number.
	 */
	private Bitmap stepImage(int step) {
		ViewGroup gallery = learn.findViewById(R.id.gallery_layout);
		return ((BitmapDrawable) ((ImageView) gallery.getChildAt(step)).getDrawable()).getBitmap();
	}

	@Test
	public void learnClipShowsItsStepsWithImageAndAudioAndPlaysTheClip() {
		String[] steps = LaunchActivity.getSelectedVideo().steps;
		assertEquals(LaunchActivity.getSelectedVideo().getName(), ((TextView) learn.findViewById(R.id.video_name)).getText().toString());
		assertEquals(steps.length, ((ListView) learn.findViewById(R.id.step_list)).getAdapter().getCount());
		assertEquals(steps.length, ((ViewGroup) learn.findViewById(R.id.gallery_layout)).getChildCount());
		assertNotNull(shown());
		assertSame(stepImage(0), shown());

		learn.findViewById(R.id.next_btn).performClick();
		assertEquals(1, learn.getSelectedPosition());
		assertSame(stepImage(1), shown());
		// assertNotSame rules out every step sharing a single bitmap.
		assertNotSame(stepImage(0), shown());

		TextView audio = learn.findViewById(R.id.audio_btn);
		assertEquals(View.VISIBLE, audio.getVisibility());
		// Each tap switches the label, from the pause text while audio plays back to the play
		// text.
		audio.performClick();
		assertEquals(learn.getString(R.string.audio_btn_pause), audio.getText().toString());
		audio.performClick();
		assertEquals(learn.getString(R.string.audio_btn_play), audio.getText().toString());

		learn.findViewById(R.id.play_video_btn).performClick();
		Intent play = shadowOf(learn).getNextStartedActivity();
		// The player is started with the selected clip's path in VIDEO_PATH.
		assertEquals(LearnModeVideoActivity_.class.getName(), play.getComponent().getClassName());
		assertEquals(LaunchActivity.getSelectedVideo().getPath(), play.getStringExtra(LearnModeActivity.VIDEO_PATH));
	}

	@Test
	public void stepButtonsStopAtTheLastStepTappedInTheList() {
		ListView list = learn.findViewById(R.id.step_list);
		int last = list.getAdapter().getCount() - 1;
		// Tapping the last row selects it directly, without stepping through the steps before it.
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		assertEquals(last, learn.getSelectedPosition());
		assertSame(stepImage(last), shown());

		// Next on the last step keeps the selection and is disabled; Previous steps back by one
		// and enables Next again.
		learn.findViewById(R.id.next_btn).performClick();
		assertEquals(last, learn.getSelectedPosition());
		assertFalse(learn.findViewById(R.id.next_btn).isEnabled());
		learn.findViewById(R.id.previous_btn).performClick();
		assertEquals(last - 1, learn.getSelectedPosition());
		assertTrue(learn.findViewById(R.id.next_btn).isEnabled());
		assertTrue(learn.findViewById(R.id.previous_btn).isEnabled());
	}
}
