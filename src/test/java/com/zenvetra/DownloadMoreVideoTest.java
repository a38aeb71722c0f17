package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privotra.cricket.R;
import com.zenvetra.inapp.Paid;
import com.zenvetra.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The download-more screen lists the inapp_purchase_items catalogue; the billing here answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMoreVideoTest {
	@Before
	public void prepareCatalogue() {
		DownloadMoreVideoActivity.prepareThumbIds(new int[0]);
		ResourceUtils.prepare(R.string.app_name, R.string.app_watermark, R.string.dropbox_key, R.string.dropbox_secret,
				R.string.youtube_key, R.string.app_public_key);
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

		list.performItemClick(items.getView(0, null, list), 0, 0);
		assertEquals("Fail to perform the purchase", ShadowToast.getTextOfLatestToast());
		assertFalse(((DownloadMoreVideoActivity.DownloadMoreItem) items.getItem(0)).getPurchased());
		assertEquals(R.drawable.purchase, icon(list, 0));
	}

	@Test
	public void onlyAnItemPaidForShowsTheDownloadIcon() {
		Paid.set(DownloadMoreVideoActivity.downloadMoreItems.get(0).getName());
		ListView list = open();
		assertEquals(R.drawable.download, icon(list, 0));
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			assertEquals(R.drawable.purchase, icon(list, i));
	}

	private static ListView open() {
		return (ListView) Robolectric.buildActivity(DownloadMoreVideoActivity.class).setup().get().findViewById(R.id.list);
	}

	private static int icon(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.select)).getDrawable()).getCreatedFromResId();
	}
}
