/*
 * Copies string resources, named by ids the caller passes, into static fields here and in other
 * classes, caches header button labels, and builds the in-app purchase item list from an asset
 * file. prepare must run before the getters or the other static fields are read; until then they
 * hold null or zero. getResourceClass finds a nested R class by reflection, which prepare uses to
 * count raw resources, and getResId looks up resource ids by name.
 */
package com.zenvetra.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.daldenix.utils.MLog;
import com.daldenix.utils.YoutubeUtility;
import com.daldenix.utils.ZappaApplication;
import com.zenvetra.AbstractDropboxActivity;
import com.zenvetra.DownloadMoreVideoActivity;
import com.zenvetra.DownloadMoreVideoActivity.DownloadMoreItem;
import com.zenvetra.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class ResourceUtils {

	/**
	 * Set at the end of prepare from the number of fields in the R raw class minus 3.
	 */
	public static int rawVideoFileCount;
	public static String app_name, app_watermark, youtubeKey;
	public static final String APP_NAME_TA_TECHNIQUE = "Tennis Technique Videos";
	public static String appPublicKey;
	private static String header_btn_sort_by_name, header_btn_sort_by_date, header_btn_customise_reference_video, header_btn_customise_finish;

	/**
	 * Each int argument is a string resource id and each is resolved with getString.
	 */
	public static void prepare(int app_name, int app_watermark, int dropbox_key, int dropbox_secret, int youtubeKey, int appPubicKey){
		Resources res = ZappaApplication.getAppContext().getResources();
		ResourceUtils.app_name = res.getString(app_name);
		ResourceUtils.app_watermark = res.getString(app_watermark);
		AbstractDropboxActivity.dropbox_key = res.getString(dropbox_key);
		AbstractDropboxActivity.dropbox_secret = res.getString(dropbox_secret);
		ResourceUtils.youtubeKey = res.getString(youtubeKey);
		ResourceUtils.appPublicKey = res.getString(appPubicKey);

		header_btn_sort_by_name = res.getString(R.string.header_btn_sort_by_name);
		header_btn_sort_by_date = res.getString(R.string.header_btn_sort_by_date);
		header_btn_customise_reference_video = res.getString(R.string.header_btn_customise_reference_video);
		header_btn_customise_finish = res.getString(R.string.header_btn_customise_finish);
		
		// Cleared first, so if the asset cannot be opened the list stays null instead of keeping
		// an earlier one.
		DownloadMoreVideoActivity.downloadMoreItems = null;
		YoutubeUtility.youtubeKey = ResourceUtils.youtubeKey;
		
		Scanner scanner = null;
		try {
			InputStream is = ZappaApplication.getAppContext().getAssets().open("inapp_purchase_items");
			scanner = new Scanner(is);
			DownloadMoreVideoActivity.downloadMoreItems = new ArrayList<DownloadMoreItem>();
			MLog.a("INAPP PURCHASE ITEM - prepare");
			while (scanner.hasNextLine()) {
				// Each line must split on " === " into at least three parts; for example "a === b
				// === c" gives DownloadMoreItem("a", "b", "c").
				String[] data = scanner.nextLine().split(" === ");
				DownloadMoreItem item = new DownloadMoreItem(data[0], data[1], data[2]);
				DownloadMoreVideoActivity.downloadMoreItems.add(item);
			}
			scanner.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (scanner != null)
				scanner.close();
		}
		
		rawVideoFileCount = getResourceClass("raw").getFields().length - 3;
	}
	

	/**
	 * Loads the app's own R class through a package context that includes code, then picks the
	 * nested class whose name ends in "R$" plus sType, so "raw" matches the R$raw class. Returns
	 * null when no match is found or either lookup throws.
	 */
	public static Class getResourceClass(String sType) {
		Context context = ZappaApplication.getAppContext();
		Class resClass = null;

		try {
			Context remotecontext = context.createPackageContext(
					context.getPackageName(),
					Context.CONTEXT_INCLUDE_CODE);
			Class<?> localRClass = remotecontext.getClassLoader().loadClass(
					context.getPackageName() + ".R");
			Class[] classes = localRClass.getClasses();
			for (Class classz : classes) {
				if (classz.getName().endsWith("R$" + sType)) {
					resClass = classz;
					break;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return resClass;
	}

	/**
	 * extension is passed as the resource type to getIdentifier, which returns 0 when no resource
	 * matches the name.
	 */
	public static int getResId(String resName, String extension) {
		Resources localResources = ZappaApplication.getAppContext().getResources();
		String pkName = ZappaApplication.getAppContext().getPackageName();
		return localResources.getIdentifier(resName, extension, pkName);
	}


	public static int getDrawableResId(String resName) {
		return getResId(resName, "drawable");
	}
	
	public static int getRawResId(String resName) {
		return getResId(resName, "raw");
	}


	public static String getHeader_btn_sort_by_name() {		
		return header_btn_sort_by_name;
	}

	public static String getHeader_btn_sort_by_date() {
		return header_btn_sort_by_date;
	}

	public static String getHeader_btn_customise_reference_video() {
		return header_btn_customise_reference_video;
	}

	public static String getHeader_btn_customise_finish() {
		return header_btn_customise_finish;
	}

}
