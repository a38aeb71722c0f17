package com.zenvetra.singleview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;

import com.privotra.cricket.AppHost;
import com.quarotia.utils.CaptureUtility;
import com.zenvetra.LaunchActivity;
import com.zenvetra.PictureSharingActivity;
import com.zenvetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeJobTest {
	@Test
	public void probe() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		ViewGroup sections = (ViewGroup) home.findViewById(R.id.folder_section_view);
		for (int i = 0; i < sections.getChildCount(); i++) {
			ListView lv = (ListView) sections.getChildAt(i).findViewById(R.id.list_view);
			System.out.println("SEC " + i + " " + lv.getAdapter().getCount() + " " + lv.getAdapter().getClass());
		}
		ListView lv = (ListView) sections.getChildAt(4).findViewById(R.id.list_view);
		lv.performItemClick(null, 0, 0);
		Intent play = shadowOf(home).getNextStartedActivity();
		System.out.println("PLAY " + play);
		SingleVideoActivity player = Robolectric.buildActivity(SingleVideoActivity.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("W " + player.findViewById(R.id.video_view).getWidth());
		player.captureToPicSharingClicked(null);
		Intent share = shadowOf(player).getNextStartedActivity();
		System.out.println("SHARE " + share + " " + CaptureUtility.capturedBitmap);
	}
}
