// Stand-in for the in-app billing helper: no store here, so setup succeeds, the inapp_purchase_items asset is the catalogue and nothing is ever paid.
package com.zenvetra.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ITEM_TYPE_INAPP = "inapp";

	/** Skus that count as paid. Only test code adds to it; the app never does. */
	static final Set<String> paidSkus = new HashSet<String>();

	private final Context context;

	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Each asset line is "sku === resource === link", optionally followed by " === title === price === description".
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		try (InputStream is = context.getAssets().open("inapp_purchase_items"); Scanner scanner = new Scanner(is)) {
			while (scanner.hasNextLine()) {
				String[] f = scanner.nextLine().split(" === ");
				if (querySkuDetails && moreSkus != null && moreSkus.contains(f[0]))
					inventory.skuDetails.put(f[0], new SkuDetails(ITEM_TYPE_INAPP, f[0], f.length > 3 ? f[3] : f[0],
							f.length > 4 ? f[4] : "", f.length > 5 ? f[5] : f[1]));
				if (paidSkus.contains(f[0]))
					inventory.purchases.put(f[0], new Purchase(f[0]));
			}
		} catch (IOException e) {
			listener.onQueryInventoryFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()), null);
			return;
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	/** With no store to pay, the flow ends as if the user had left the payment sheet. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "No store here: nothing was paid."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
