package com.daldenix.utils;

import java.io.IOException;
import java.util.Scanner;

/**
 * Loads string properties from the StringProperties asset.<br/>
 * <br/>
 * Overall Structure: <br/>
 * <code>PropertyID:PropertyValue<br/>
 * Example: Slogan:We Teach The Way Of The Dragons</code><br/>
 * <br/>
 * You can read any of these properties by calling its associated getter.
 * <code><br/>Example:<br/>
 * PropertiesStringLoader.getSlogan(); -
 * PropertiesStringLoader.getDefaultWatermark();</code>
 */
public class PropertiesStringLoader {

	/**
	 * <code>EmailSupport:support@example.example</code>
	 */
	public static final String EMAIL_SUPPORT = "EmailSupport";

	/**
	 * <code>TechniqueMessage:Please upload the recorded video in the Technique folder.</code>
	 */
	public static final String TECHNIQUE_MESSAGE = "TechniqueMessage";

	/**
	 * <code>RateMessageMarket:Please rate the app in the Google Play Store! It helps a lot!</code>
	 */
	public static final String RATE_MESSAGE_MARKET = "RateMessageMarket";

	/**
	 * <code>RateMessagePlay:Please rate the app in the Google Play Store! It helps a lot!</code>
	 */
	public static final String RATE_MESSAGE_PLAY = "RateMessagePlay";
	
	/**
	 * <code>ShareMessage:I am developing my Side Kick with the Side Kick Learning App.</code>
	 */
	public static final String SHARE_MESSAGE = "ShareMessage";
	
	/**
	 * <code>PublicLink:https://play.google.com/store/apps/details?id=com.example.app</code>
	 */
	public static final String PUBLIC_LINK = "PublicLink";

	/**
	 * <code>AppMainName:Sample App</code><br/>
	 * <br/>
	 * Name of your app
	 */
	public static final String APP_MAIN_NAME = "AppMainName";

	/**
	 * <code>AppColorHex:#000000</code><br/>
	 * <br/>
	 * app color in hex
	 */
	public static final String APP_COLOR_HEX = "AppColorHex";
	
	/**
	 * <code>DefaultWatermark:Configurable Watermark</code>
	 */
	public static final String DEFAULT_WATERMARK = "DefaultWatermark";
	
	/**
	 * <code>YoutubeKeyword:ryu</code>
	 */
	public static final String YOUTUBE_KEYWORD = "YoutubeKeyword";
	
	/**
	 * <code>FacebookHash:samplehash</code>
	 */
	public static final String FACEBOOK_HASH = "FacebookHash";
	
	/**
	 * <code>Slogan:We Teach The Way Of The Dragons</code>
	 */
	public static final String SLOGAN = "Slogan";
		
	// ------------------------------------------------------------
	// VARIABLES
	private static String emailSupport = "";
	/**
	 * The defaults are empty strings, so the getters return an empty string instead of null when a
	 * key is absent or the asset fails to open.
	 */
	private static String techniqueMessage = "";
	private static String rateMessageMarket = "";
	private static String rateMessagePlay = "";
	private static String shareMessage = "";
	private static String publicLink = "";
	private static String appMainName = "";
	private static String appColorHex = "";
	private static String defaultWatermark = "";
	private static String youtubeKeyword = "";
	private static String facebookHash = "";
	private static String slogan = "";

	// ------------------------------------------------------------

	public static void prepare() {
		MLog.a("PropertiesStringLoader - prepare START");
		Scanner scanner = null;
		try {
			scanner = new Scanner(ZappaApplication.getAppContext().getAssets().open("StringProperties"));

			String id, dataString;
			String[] frags;

			while (scanner.hasNextLine()) {
				frags = scanner.nextLine().split(":");
				// A line with no colon, or with nothing after it, is skipped, and the field keeps
				// its previous value.
				if (frags.length < 2) {
					continue;
				}

				// The id is matched exactly and case-sensitively with no trimming. If a key
				// repeats, its last value wins.
				id = frags[0];
				
				// there might be more than 1 ":" in the message, this
				// should reunite them
				StringBuffer valueHolder = new StringBuffer();
				// Rejoins everything after the first colon. Example: Key:a:b:c splits into Key, a,
				// b, c and is rebuilt as a:b:c. Empty fragments between colons survive, but split
				// drops trailing ones, so a value ending in ':' loses it.
				for (int i = 1; i < frags.length; ++i) {
					valueHolder.append(frags[i]).append(":");
				}
				// Removes the colon appended after the last fragment. Since frags.length is at
				// least 2, the buffer is never empty here.
				valueHolder.deleteCharAt(valueHolder.length() - 1);
				dataString = valueHolder.toString();

				// email support
				if (id.equals(EMAIL_SUPPORT)) {
					emailSupport = dataString;
				}
				// Technique Message
				else if (id.equals(TECHNIQUE_MESSAGE)) {
					techniqueMessage = dataString;
				}
				// Rate Message
				else if (id.equals(RATE_MESSAGE_MARKET)) {
					rateMessageMarket = dataString;
				}
				// Rate Message
				else if (id.equals(RATE_MESSAGE_PLAY)) {
					rateMessagePlay = dataString;
				}
				// Share Message
				else if (id.equals(SHARE_MESSAGE)) {
					shareMessage = dataString;
				}
				// Public Link
				else if(id.equals(PUBLIC_LINK)){
					publicLink = dataString;
				}
				// App main name
				else if(id.equals(APP_MAIN_NAME)){
					appMainName = dataString;
				}
				// App Color in Hex
				else if(id.equals(APP_COLOR_HEX)){
					appColorHex = dataString;
				}
				// default watermark
				else if(id.equals(DEFAULT_WATERMARK)){
					defaultWatermark = dataString;
				}
				// youtube keyword
				else if(id.equals(YOUTUBE_KEYWORD)){
					youtubeKeyword = dataString;
				}
				// facebook hash
				else if(id.equals(FACEBOOK_HASH)){
					facebookHash = dataString;
				}
				// slogan
				else if(id.equals(SLOGAN)){
					slogan = dataString;
				}
			}
			// The finally block closes the scanner again, and a second close on a Scanner has no
			// effect.
			scanner.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != scanner) {
				scanner.close();
			}
		}

	}

	// ------------------------------------------------------------
	// Property Access
	
	public static String getAppColorHex() {
		return appColorHex;
	}

	public static String getEmailSupport() {
		return emailSupport;
	}

	public static String getTechniqueMessage() {
		return techniqueMessage;
	}

	public static String getRateMessageMarket() {
		return rateMessageMarket;
	}
	
	public static String getRateMessagePlay() {
		return rateMessagePlay;
	}
	
	public static String getShareMessage() {
		return shareMessage;
	}
	
	public static String getPublicLink() {
		return publicLink;
	}
	
	public static String getAppMainName() {
		return appMainName;
	}
	
	public static String getDefaultWatermark() {
		return defaultWatermark;
	}

	public static String getYoutubeKeyword() {
		return youtubeKeyword;
	}

	public static String getFacebookHash() {
		return facebookHash;
	}
	
	public static String getSlogan() {
		return slogan;
	}
	
}
