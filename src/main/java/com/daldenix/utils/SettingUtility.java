/*
 * Holds the app's user settings as public static fields and saves them to one private
 * SharedPreferences file, using the string constants as keys. Call prepare before
 * loadSettingPrefs, because it supplies the fallback watermark and folder; without it those two
 * fields load as null when nothing has been stored. saveSettingPrefs writes the current field
 * values back, and ZappaApplication must already have created its context for either call to work.
 */
package com.daldenix.utils;

import android.content.SharedPreferences;
import android.os.Build;

public class SettingUtility
{
	private static String defaultRecordWatermark;
	private static String defaultRecordFolder;
	
	/**
	 * Sets the fallbacks that loadSettingPrefs uses when no watermark or folder has been saved
	 * yet; setting them does not change the fields currently in use.
	 */
	public static void prepare(String recordWatermark, String recordFolder)
	{
		defaultRecordWatermark = recordWatermark;
		defaultRecordFolder = recordFolder;
	}
	
	public static final String SETTING_SHARED_PREFS = "settingSharedPrefs";

	public static final String RECORD_WARNING_PREFS = "recordWarningPrefs";
	public static boolean recordWarningOn;

	public static final String BUTTON_SOUND_PREFS = "buttonSoundPrefs";
	public static boolean buttonSoundOn;

	public static final String TIMING_BAR_PREFS = "timingBarPrefs";

	public static boolean timingBarToBottom;

	public static final String MIRROR_VIDEO = "mirrorVideo";

	public static boolean mirrorVideo;

	public static final String RECORD_VIDEO_IN_HD = "recordVideoInHD";

	public static boolean recordInHD;

	public static final String ALPHA_PREFS = "alphaPrefs";

	public static int alpha;

	public static final String RECORD_DELAY = "recordDelay";

	public static int recordDelay;

	public static final String RECORD_WATERMARK = "recordWatermark";

	public static String recordWatermark;

	public static final String RECORD_FOLDER = "recordFolder";

	public static String recordFolder;

	/**
	 * Writes all nine fields under their keys. commit writes synchronously on the calling thread,
	 * so the values are stored by the time the method returns.
	 */
	public static void saveSettingPrefs()
	{
		SharedPreferences prefs = ZappaApplication.getAppContext().getSharedPreferences(SETTING_SHARED_PREFS,
				ZappaApplication.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(RECORD_WARNING_PREFS, recordWarningOn);
		editor.putBoolean(BUTTON_SOUND_PREFS, buttonSoundOn);
		editor.putBoolean(TIMING_BAR_PREFS, timingBarToBottom);
		editor.putBoolean(MIRROR_VIDEO, mirrorVideo);
		editor.putBoolean(RECORD_VIDEO_IN_HD, recordInHD);
		editor.putInt(ALPHA_PREFS, alpha);
		editor.putInt(RECORD_DELAY, recordDelay);
		editor.putString(RECORD_WATERMARK, recordWatermark);
		editor.putString(RECORD_FOLDER, recordFolder);
		editor.commit();
	}

	/**
	 * For each key that has never been saved, the field gets a default: sound on, timing bar at
	 * the bottom, mirroring off, HD on, alpha 55, delay 15, the record warning from
	 * PropertiesLoader, and the values given to prepare.
	 */
	public static void loadSettingPrefs()
	{
		SharedPreferences prefs = ZappaApplication.getAppContext().getSharedPreferences(SETTING_SHARED_PREFS,
				ZappaApplication.MODE_PRIVATE);
		recordWarningOn = prefs.getBoolean(RECORD_WARNING_PREFS, PropertiesLoader.isRecordWarnShown());
		buttonSoundOn = prefs.getBoolean(BUTTON_SOUND_PREFS, true);
		timingBarToBottom = prefs.getBoolean(TIMING_BAR_PREFS, true);
		mirrorVideo = prefs.getBoolean(MIRROR_VIDEO, false);
		recordInHD = prefs.getBoolean(RECORD_VIDEO_IN_HD, true);
		alpha = prefs.getInt(ALPHA_PREFS, 55);
		recordDelay = prefs.getInt(RECORD_DELAY, 15);
		recordWatermark = prefs.getString(RECORD_WATERMARK, defaultRecordWatermark);
		recordFolder = prefs.getString(RECORD_FOLDER, defaultRecordFolder);
	}

	/**
	 * Compares the device's SDK level with the given minimum; for example, SDK 19 with
	 * minimumVersion 16 gives true, and 16 with 16 also gives true.
	 */
	public static boolean isHigherThanOrEqualToApiVersion(int minimumVersion)
	{
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion >= minimumVersion)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
