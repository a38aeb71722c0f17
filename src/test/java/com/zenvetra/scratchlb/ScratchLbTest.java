package com.zenvetra.scratchlb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.privotra.cricket.AppHost;
import com.zenvetra.LaunchActivity;
import com.zenvetra.PlayerClips;
import com.zenvetra.R;
import com.zenvetra.dualview.OverlayVideoActivity;
import com.zenvetra.dualview.SyncVideoActivity;
import com.zenvetra.dualview.UnsyncVideoActivity;
import com.zenvetra.model.VideoData;
import com.zenvetra.singleview.SpeedometerActivity;
import com.zenvetra.utils.VideoUtility;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScratchLbTest {
	void run(Class<? extends Activity> cls, VideoData a, VideoData b) {
		try {
			VideoUtility.clearDualVideoList();
			VideoUtility.addDualVideo(a);
			VideoUtility.addDualVideo(b);
			LaunchActivity.setSelectedVideo(a);
			Intent i = new Intent().setData(Uri.parse(a.getPath()));
			Activity act = Robolectric.buildActivity(cls, i).setup().get();
			PlayerClips.idle(Duration.ZERO);
			for (int id : new int[] { R.id.annotate, R.id.sync_point, R.id.goto_btn, R.id.speed, R.id.play_pause, R.id.play_pause, R.id.start_point_btn, R.id.speed_unit_btn })
				if (act.findViewById(id) != null) { act.findViewById(id).performClick(); PlayerClips.idle(Duration.ZERO); }
			if (act instanceof com.zenvetra.VideoActivity) {
				((com.zenvetra.VideoActivity) act).moreClicked(null);
				((com.zenvetra.VideoActivity) act).timelineClicked(null);
				((com.zenvetra.VideoActivity) act).backToFirstBarClicked(null);
			}
			System.out.println("SCR OK " + cls.getSimpleName());
		} catch (Throwable e) {
			System.out.println("SCR FAIL " + cls.getSimpleName() + " " + e);
			e.printStackTrace(System.out);
		}
	}
	void all() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		VideoData a = PlayerClips.add(home, "A");
		VideoData b = PlayerClips.add(home, "B");
		run(SyncVideoActivity.class, a, b);
		run(UnsyncVideoActivity.class, a, b);
		run(OverlayVideoActivity.class, a, b);
		run(SpeedometerActivity.class, a, b);
		run(com.zenvetra.singleview.SingleVideoActivity.class, a, b);
	}
	@Test public void port() throws Exception { all(); }
	@Test @Config(qualifiers = "land") public void land() throws Exception { all(); }
	@Test @Config(qualifiers = "xlarge") public void xlarge() throws Exception { all(); }
}
