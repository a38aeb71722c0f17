package com.zenvetra.singleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.R;
import com.zenvetra.view.CusImageButton;
import com.zenvetra.view.VideoGestureOverlay;
import com.zenvetra.view.drawtype.DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The single player's layout holds each view SingleVideoActivity, VideoActivity, CusMediaController,
 * AnnotateEditor and VideoReportAdapter look up, of the class they cast it to.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleVideoLayoutTest {

	private static View find(View root, int id, Class<?> type) {
		View v = root.findViewById(id);
		assertNotNull(type.getName(), v);
		assertTrue(v.getClass().getName(), type.isInstance(v));
		return v;
	}

	@Test
	public void singlePlayerLayoutHoldsTheLookedUpViews() {
		View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				android.R.style.Theme_Holo_NoActionBar)).inflate(R.layout.single_video_view, null);
		// The video report adds its counter to the root and moves the title below it.
		assertTrue(root instanceof RelativeLayout);
		assertTrue(root.findViewById(R.id.top_video_title).getLayoutParams() instanceof RelativeLayout.LayoutParams);

		find(root, R.id.video_view, VideoTextureView.class);
		find(root, R.id.gesture_view, VideoGestureOverlay.class);
		find(root, R.id.drawing_view, DrawingView.class);
		find(root, R.id.fav_or_info_btn, ImageButton.class);
		find(root, R.id.navigator, RelativeLayout.class);
		find(root, R.id.seek_bar, SeekBar.class);
		find(root, R.id.move_left, ImageButton.class);
		find(root, R.id.move_right, ImageButton.class);
		find(root, R.id.name_lbl, TextView.class);
		// FloatingTextView sizes the scroll view by its RelativeLayout params.
		assertTrue(find(root, R.id.scroll_help, ScrollView.class).getLayoutParams()
				instanceof RelativeLayout.LayoutParams);
		find(root, R.id.txt_help, TextView.class);

		View editor = find(root, R.id.anno_edtr, RelativeLayout.class);
		find(editor, R.id.done_drawing, Button.class);
		for (int id : new int[] { R.id.delete, R.id.drag_btn, R.id.text_btn, R.id.angle_btn, R.id.oval_btn,
				R.id.rect_btn, R.id.line_btn, R.id.freestyle_btn1, R.id.arrow_btn1, R.id.palette })
			find(editor, id, ImageButton.class);

		// Each bar: row 0 buttons (all CusImageButton, for their captions), row 1 for the captions.
		TableRow[] rows = new TableRow[4];
		int[] bars = { R.id.controller1, R.id.controller2, R.id.controller_pdf, R.id.controller_video };
		for (int i = 0; i < bars.length; i++) {
			TableLayout bar = (TableLayout) find(root, bars[i], TableLayout.class);
			rows[i] = (TableRow) bar.getChildAt(0);
			assertTrue(bar.getChildAt(1) instanceof TableRow);
			for (int j = 0; j < rows[i].getChildCount(); j++)
				assertTrue(rows[i].getChildAt(j) instanceof CusImageButton);
			// Only the main bar shows at first; report mode is read from the other two.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, bar.getVisibility());
		}
		// The activity's lookups of speed and play_pause reach the main bar's buttons.
		assertTrue(rows[0].findViewById(R.id.speed) == root.findViewById(R.id.speed));
		assertTrue(rows[0].findViewById(R.id.play_pause) == root.findViewById(R.id.play_pause));
		find(rows[0], R.id.sync_point, ImageButton.class);
		find(rows[1], R.id.single_dual_btn, ImageButton.class);
		find(rows[2], R.id.preview_btn, View.class);
		find(rows[3], R.id.speed, ImageButton.class);
		find(rows[3], R.id.play_pause, ImageButton.class);
		find(rows[3], R.id.stop_record_btn, ImageButton.class);
	}
}
