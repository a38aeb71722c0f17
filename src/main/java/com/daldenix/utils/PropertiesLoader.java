/*
 * Reads the "Properties" asset line by line as id:value pairs into static fields, which the static
 * getters then expose, so prepare() must run before the getters return anything but defaults.
 * Intro screen button rectangles are parsed into two pairs of lists: one pair keeps the asset
 * values, and the other is rescaled in place by scaleIntroScreenButtons against a 480x800
 * reference layout. Reference folder settings arrive as four comma-separated lines. These are
 * buffered during the scan and combined into ReferenceFolder objects only after the whole asset is
 * read. applyBarColor paints the parsed bar color onto a view of a given activity.
 */
package com.daldenix.utils;

import android.app.Activity;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

public class PropertiesLoader {

	/**
	 * Intro screen ids are sorted into the portrait or landscape lists by checking whether they
	 * end with this suffix or with LANDSCAPE.
	 */
	public static final String PORTRAIT = "Portrait";

	public static final String LANDSCAPE = "Landscape";

	public static final String DEFAULT = "Default";
	
	/**
	 * Flags are compared to this case-insensitively, so "yes" and "YES" also count, and any other
	 * value, including NO, yields false.
	 */
	public static final String YES = "Yes";
	public static final String NO = "No";
	
	// ------------------------------------------------------------
	// INTRO SCREEN
	public static final String INTROSCREEN = "IntroScreen";
	/**
	 * This line must come before any button lines in the asset, because buttons are only collected
	 * once introScreenShown is true and the lists exist.
	 */
	public static final String INTROSCREEN_SHOWN = "IntroScreenShown";
	public static final String INTROSCREEN_BTN = "IntroScreenButton";

	/**
	 * Stays false unless the asset sets IntroScreenShown to Yes; in that case the button lists
	 * also stay null.
	 */
	private static boolean introScreenShown;

	/**
	 * Button rectangles in the asset are written in coordinates of this portrait layout, and
	 * scaling divides the real display size by it.
	 */
	public static final int INTROSCREEN_STANDARD_SCREEN_WIDTH = 480;
	public static final int INTROSCREEN_STANDARD_SCREEN_HEIGHT = 800;
	
	/**
	 * The intro lists are scaled in place, while the initial lists keep the unscaled asset
	 * rectangles, so each rescale starts from the asset values instead of compounding. A matching
	 * entry is added to each list at the same index.
	 */
	private static ArrayList<IntroScreenButton> introScreenPortraitBtns, introScreenLandscapeBtns,
			initialScreenPortraitBtns, initialScreenLandscapeBtns;

	// ------------------------------------------------------------
	// REFERENCE FOLDER
	public static final String REFERENCE_TITLE = "ReferenceTitle";
	public static final String REFERENCE_HEADER = "ReferenceHeader";
	public static final String REFERENCE_TITLE_COLOR = "ReferenceTitleColor";
	public static final String REFERENCE_CUSTOMIZABLE = "ReferenceCustomizable";
	
	/**
	 * Null until prepare finishes its scan, and replaced with a fresh list on every successful
	 * prepare.
	 */
	private static ArrayList<ReferenceFolder> referenceFolders;

	// ------------------------------------------------------------
	// SPEEDOMETER
	// Example: SpeedometerShown:No
	public static final String SPEEDOMETER_SHOWN = "SpeedometerShown";
	private static boolean speedometerShown;

	public static final String SPEEDOMETER_DEF_DIST = "SpeedometerDefaultDistance";
	/**
	 * Parsed with Float.parseFloat; a non-numeric value throws NumberFormatException, which
	 * prepare does not catch.
	 */
	private static float speedometerDefDist;

	public static final String SPEEDOMETER_UNIT = "SpeedometerUnit";
	private static String speedometerUnit;
	
	public static final String SPEEDOMETER_TEXT_BG_COLOR = "SpeedometerTextAndBackgroundColor";
	/**
	 * Both values come from one line of the form text,background, so the value needs two
	 * comma-separated colors, with the text color first.
	 */
	private static int speedometerTextColor, speedometerBackgroundColor;

	public static final String SPEEDOMETER_HAS_STROKE = "SpeedometerHasStroke";
	private static boolean speedometerHasStroke;

	// ------------------------------------------------------------
	// RECORD WARNING
	// Example: RecordWarningShown:No
	public static final String RECORD_WARN_SHOWN = "RecordWarningShown";

	// Example: RecordWarningMessage:Warning message
	public static final String RECORD_WARN_MSG = "RecordWarningMessage";

	private static boolean recordWarnShown;
	private static String recordWarnMsg;

	// ------------------------------------------------------------
	// SORT VIDEO BUTTON IMAGE
	// Example: SortVideoButtonImage:list_icon
	public static final String SORT_VIDEO_BTN_IMG = "SortVideoButtonImage";
	private static String sortVideoBtnImg;

	// ------------------------------------------------------------
	// DEFAULT VIDEO NAME
	// Example: DefaultVideoName:default.mp4
	public static final String DEFAULT_VIDEO_NAME = "DefaultVideoName";

	private static String defaultVideoName;

	// ------------------------------------------------------------
	// LOGO IMAGE
	// Example: LogoImage:logo
	public static final String LOGO_IMAGE = "LogoImage";	
	private static String logoImg;

	// ------------------------------------------------------------
	// LEARN BORDER COLOR
	// Example: LearnBorderColor:#EEEEEE
	public static final String COLOR_LEARN_BORDER = "LearnBorderColor";
	private static String learnBorderColor;
	
	// LEARN TEXT COLOR
	// Example: LearnTextColor:#777777
	public static final String COLOR_LEARN_TEXT = "LearnTextColor";
	private static String learnTextColor;
	
	// BAR COLOR
	// Example: BarBackgroundColor:#FFFFFF
	public static final String COLOR_BACKGROUND_BAR = "BarBackgroundColor";
	/**
	 * applyBarColor treats 0 as "not configured" and leaves the bar untouched.
	 */
	private static int barBackgroundColor;
	
	// SECTION HEADER COLOR
	// Example: SectionHeaderBackgroundColor:#EEEEEE
	public static final String COLOR_BACKGROUND_SECTION_HEADER = "SectionHeaderBackgroundColor";
	private static int sectionHeaderBackgroundColor;
	
	// THEME COLOR
	// Example: ThemeColor:#F9DA00
	public static final String COLOR_THEME = "ThemeColor";
	private static int themeColor;
	
	// IS PDF TEXT STRUCTURED
	// Example: IsPDFTextStructured:Yes
	public static final String IS_TEXT_STRUCTURED = "IsPDFTextStructured";
	private static boolean isPDFTextStructure;
	
	// BOTTOM BAR BUTTON HAS TEXT
	// Example: BottomBarButtonHasText:Yes
	public static final String BOTTOM_BAR_BUTTON_HAS_TEXT = "BottomBarButtonHasText";
	private static boolean bottomBarButtonHasText;
	
	// BOTTOM BAR HAS DIVIDER
	// Example: BottomBarHasDivider:Yes
	public static final String BOTTOM_BAR_HAS_DIVIDER = "BottomBarHasDivider";
	private static boolean bottomBarHasDivider;
	
	// PDF HAS SELECT STROKE
	// Example: PdfHasSelectStroke:Yes
	public static final String PDF_HAS_SELECT_STROKE = "PdfHasSelectStroke";
	private static boolean pdfHasSelectStroke;
	
	// CAN DOWNLOAD MORE
	// Example: CanDownloadMore:Yes
	public static final String CAN_DOWNLOAD_MORE = "CanDownloadMore"; 
	private static boolean canDownloadMore;
	
	// ------------------------------------------------------------

	public static void prepare() {
		MLog.a("PropertiesLoader - prepare START");
		Scanner scanner = null;
		try {
			scanner = new Scanner(ZappaApplication.getAppContext().getAssets().open("Properties"));

			String id, dataString;
			String[] frags;
			String[] refTitles, refHeaders, refTitleColors;
			// The four reference arrays start null and are filled from separate lines in any
			// order, then combined after the loop.
			boolean[] refCustomizable = null;
			refTitles = refHeaders = refTitleColors = null;
			
			while (scanner.hasNextLine()) {
				// The line is split on every colon and only frags[1] is used, so the value is just
				// the text between the first and second colon; e.g. "ThemeColor:#F9DA00" gives id
				// "ThemeColor" and value "#F9DA00". Lines without a colon are skipped.
				frags = scanner.nextLine().split(":");
				if (frags.length < 2) {
					continue;
				}

				id = frags[0];
				dataString = frags[1];
				
				// The prefix test sends every intro line, including the IntroScreenShown flag
				// itself, into this branch.
				if (id.startsWith(INTROSCREEN)) {
					if (id.equals(INTROSCREEN_SHOWN)) {
						// Each Yes creates four new lists, discarding any buttons read before it.
						introScreenShown = dataString.equalsIgnoreCase(YES);
						if( introScreenShown ){
							introScreenPortraitBtns = new ArrayList<IntroScreenButton>();
							introScreenLandscapeBtns = new ArrayList<IntroScreenButton>();
							initialScreenPortraitBtns = new ArrayList<IntroScreenButton>();
							initialScreenLandscapeBtns = new ArrayList<IntroScreenButton>();
						}
					}

					// The IntroScreenShown line ends with "Shown", so it matches neither suffix
					// and adds no button; "IntroScreenButton_Portrait:118,418,72,322" adds one
					// button to both portrait lists.
					if (introScreenShown == true) {
						if (id.endsWith(PORTRAIT)) {
							introScreenPortraitBtns.add(setUpIntroScreenButton(id, dataString));
							// The line is parsed a second time so that each list gets its own rect
							// array; scaling writes into the intro copy while the initial copy
							// keeps 118,418,72,322.
							initialScreenPortraitBtns.add(setUpIntroScreenButton(id, dataString));
						} else if (id.endsWith(LANDSCAPE)) {
							introScreenLandscapeBtns.add(setUpIntroScreenButton(id, dataString));
							initialScreenLandscapeBtns.add(setUpIntroScreenButton(id, dataString));
						}
					}
				} else if( id.equals(REFERENCE_TITLE) ){
					// Index i of the title, header, color and customizable arrays together
					// describe one folder.
					refTitles = dataString.split(",");
				} else if( id.equals(REFERENCE_HEADER)){
					refHeaders = dataString.split(",");
				} else if( id.equals(REFERENCE_TITLE_COLOR)){
					refTitleColors = dataString.split(",");
				} else if( id.equals(REFERENCE_CUSTOMIZABLE)){
					String[] temp = dataString.split(",");
					refCustomizable = new boolean[temp.length];
					for(int i=0; i< temp.length; i++){
						// Each comma-separated entry becomes true only when it reads Yes in any
						// case.
						refCustomizable[i] = temp[i].equalsIgnoreCase(YES);
					}
				} else if (id.equals(SPEEDOMETER_SHOWN)) {
					speedometerShown = dataString.equalsIgnoreCase(YES);
				} else if (id.equals(SPEEDOMETER_DEF_DIST)) {
					// The distance is stored as given; no unit conversion happens here.
					speedometerDefDist = Float.parseFloat(dataString);
				} else if (id.equals(SPEEDOMETER_UNIT)) {
					speedometerUnit = dataString;
				} else if (id.equals(SPEEDOMETER_TEXT_BG_COLOR)) {
					String[] colors = dataString.split(",");
					speedometerTextColor = GeneralViewUtils.toColor(colors[0]);
					speedometerBackgroundColor = GeneralViewUtils.toColor(colors[1]);
				} else if (id.equals(SPEEDOMETER_HAS_STROKE)) {
					speedometerHasStroke = dataString.equalsIgnoreCase(YES);
				} else if (id.equals(RECORD_WARN_SHOWN)) {
					recordWarnShown = dataString.equalsIgnoreCase(YES);
				} else if (id.equals(RECORD_WARN_MSG)) {
					recordWarnMsg = dataString;
				} else if (id.equals(SORT_VIDEO_BTN_IMG)) {
					sortVideoBtnImg = dataString;
				} else if (id.equals(DEFAULT_VIDEO_NAME)) {
					defaultVideoName = dataString;
				} else if(id.equals(LOGO_IMAGE)){
					logoImg = dataString;
				} else if(id.equals(COLOR_LEARN_BORDER)){
					learnBorderColor = dataString;
				} else if(id.equals(COLOR_LEARN_TEXT)){
					learnTextColor = dataString;
				} else if(id.equals(IS_TEXT_STRUCTURED)){
					// Matches "Yes" case-insensitively, the same test the other flags make against
					// YES.
					if( dataString.equalsIgnoreCase("Yes") ){
						isPDFTextStructure = true;
					} else {
						isPDFTextStructure = false;
					}
				} else if( id.equals(COLOR_BACKGROUND_BAR) ){
					barBackgroundColor = GeneralViewUtils.toColor(dataString);
				} else if( id.equals(COLOR_BACKGROUND_SECTION_HEADER) ){
					sectionHeaderBackgroundColor = GeneralViewUtils.toColor(dataString);
				} else if( id.equals(COLOR_THEME) ){
					themeColor = GeneralViewUtils.toColor(dataString);
				} else if( id.equals(BOTTOM_BAR_BUTTON_HAS_TEXT) ){
					bottomBarButtonHasText = dataString.equalsIgnoreCase(YES);
				} else if( id.equals(BOTTOM_BAR_HAS_DIVIDER) ){
					bottomBarHasDivider = dataString.equalsIgnoreCase(YES);
				} else if( id.equals(PDF_HAS_SELECT_STROKE) ){
					pdfHasSelectStroke = dataString.equalsIgnoreCase(YES);
				} else if( id.equals(CAN_DOWNLOAD_MORE) ){
					canDownloadMore = dataString.equalsIgnoreCase(YES);
				}
			}
			// The scanner is closed again in finally, and Scanner.close has no effect on an
			// already closed scanner.
			scanner.close();
			
			// This runs only after the loop, so all four reference arrays are known whatever their
			// order in the asset. An IOException skips it and leaves referenceFolders as it was.
			setupReferenceFolderProperties(refTitles, refHeaders, refTitleColors, refCustomizable);
		} catch (IOException e) {
			// A missing or unreadable asset is only logged, and every field keeps its previous
			// value.
			e.printStackTrace();
		} finally {
			if (null != scanner) {
				scanner.close();
			}
		}
	}

	/**
	 * Example: IntroScreenButton_Portrait:118,418,72,322
	 *
	 * @param propertyID
	 *            (IntroScreenButton_Portrait)
	 * @param propertyLine
	 *            (118,418,72,322)
	 * @return - IntroScreenButton
	 */
	private static IntroScreenButton setUpIntroScreenButton(String propertyID, String propertyLine) {
		IntroScreenButton result;
		// The title is the full property id, e.g. "IntroScreenButton_Portrait", not a display
		// label.
		String btnTitle = propertyID;

		String[] frags = propertyLine.split(",");
		// The value needs at least four integers; extra entries are ignored, and fewer, or a
		// non-integer, throw an exception that prepare does not catch.
		int[] btnRect = new int[4]; // left, top, right, bottom
		for (int i = 0; i < 4; i++) {
			btnRect[i] = Integer.parseInt(frags[i]);
		}

		result = new IntroScreenButton(btnTitle, btnRect);
		return result;
	}
	
	/**
	 * Rescales the intro button rectangles to the activity's current display size, using the
	 * initial lists as the source each time.
	 */
	public static void scaleIntroScreenButtons(Activity act) {
		// prepare all the properties if it's not yet done
		if (introScreenPortraitBtns == null || introScreenLandscapeBtns == null) {
			// When the lists are still null, this loads the properties and returns without
			// scaling, so a caller needs a second call to get scaled rectangles. If the asset
			// never sets IntroScreenShown to Yes, the lists stay null and every call runs prepare
			// again.
			prepare();
			return;
		}
		
		int screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = act.getWindowManager().getDefaultDisplay().getHeight();
		
		// A display of exactly 480x800 returns here without writing any rectangle.
		if( screenWidth == INTROSCREEN_STANDARD_SCREEN_WIDTH
				&& screenHeight == INTROSCREEN_STANDARD_SCREEN_HEIGHT){
			// no need to scale up or down
			return;
		}
		
		float standardWidth, standardHeight;

		int[] portraitDim = null;
		int[] landscapeDim = null;
		
		// Orientation is judged from the display's shape: landscape swaps the reference to
		// 800x480. A 720x1280 screen gives multipliers 1.5 and 1.6, and a 1280x720 screen gives
		// 1280/800=1.6 and 720/480=1.5.
		if (screenWidth < screenHeight) {
			standardWidth = INTROSCREEN_STANDARD_SCREEN_WIDTH;
			standardHeight = INTROSCREEN_STANDARD_SCREEN_HEIGHT;
		} else {
			standardWidth = INTROSCREEN_STANDARD_SCREEN_HEIGHT;
			standardHeight = INTROSCREEN_STANDARD_SCREEN_WIDTH;
		}
		
		// standardWidth is a float, so this is a float division rather than an integer one.
		float multiplierWidth = screenWidth / standardWidth;
		float multiplierHeight = screenHeight / standardHeight;

		// changing portrait dimension
		for (int i = 0; i < introScreenPortraitBtns.size(); i++) {
			// getRect returns the stored array itself, so writing into portraitDim changes the
			// button that callers hold.
			portraitDim = introScreenPortraitBtns.get(i).getRect();
			
			// Reading from the initial list keeps repeated calls from compounding; both lists
			// share size and order because prepare adds to them in pairs.
			int[] initDim = initialScreenPortraitBtns.get(i).getRect();
			
			// The cast truncates: with multipliers 1.5 and 1.6, left 118 becomes 177 and top 418
			// becomes 668 (668.8 truncated).
			portraitDim[0] = (int) (initDim[0]* multiplierWidth);
			portraitDim[1] = (int) (initDim[1]* multiplierHeight);
			portraitDim[2] = (int) (initDim[2]* multiplierWidth);
			portraitDim[3] = (int) (initDim[3]* multiplierHeight);
		}
		
		// changing landscape dimension
		for (int i = 0; i < introScreenLandscapeBtns.size(); i++) {
			landscapeDim = introScreenLandscapeBtns.get(i).getRect();

			int[] initDim = initialScreenLandscapeBtns.get(i).getRect();
			
			// Landscape buttons get the same multipliers as portrait ones, taken from the
			// display's current orientation.
			landscapeDim[0] = (int) (initDim[0]* multiplierWidth);
			landscapeDim[1] = (int) (initDim[1]* multiplierHeight);
			landscapeDim[2] = (int) (initDim[2]* multiplierWidth);
			landscapeDim[3] = (int) (initDim[3]* multiplierHeight);
		}
	}

	private static void setupReferenceFolderProperties(String[] titles, String[] headers, 
			String[] titleColors, boolean[] customizable) {
		referenceFolders = new ArrayList<PropertiesLoader.ReferenceFolder>();

		// The titles array decides the folder count, and null titles yields an empty list. headers
		// and titleColors need at least as many entries. customizable may be absent, giving false,
		// but if present it needs as many entries too.
		for (int i = 0; titles != null && i < titles.length; i++) {
			referenceFolders.add(new ReferenceFolder(titles[i], headers[i], titleColors[i], (customizable == null) ? false : customizable[i]));
		}

	}
	
	/**
	 * Does nothing while barBackgroundColor is 0; otherwise it looks up the bar by barResId.
	 */
	public static void applyBarColor(Activity act, int barResId, int barChildResId) {
		if( barBackgroundColor != 0 ){
			// common bar
			View bar = act.findViewById(barResId);
			// bar has a child instead of the bar itself
			if (bar == null) {
				// When barResId is not found, the bar is taken as the parent of the barChildResId
				// view, so that id must resolve in the activity.
				bar = (View) act.findViewById(barChildResId).getParent();
			}
			// FAILED TO FIND BAR!
			if (bar == null) {
				// Reached when the child's parent is null; the failure is only logged.
				MLog.a(act.getClass() + " - FAILED to apply Bar Color");
			} else {
				bar.setBackgroundColor(barBackgroundColor);
			}
		}
	}

	// ------------------------------------------------------------
    // Inner classes
    // ------------------------------------------------------------

	public static class IntroScreenButton {

		private String title;
		/**
		 * Holds four values in the order left, top, right, bottom; scaleIntroScreenButtons
		 * overwrites them in place.
		 */
		private int[] rect;

		// Instantiate Intro Screen Button with 4 values:
		// left, top, right, bottom
		public IntroScreenButton(String title, int[] rect) {
			this.title = title;
			this.rect = rect;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Returns the live array rather than a copy, so changes to it change this button.
		 */
		public int[] getRect() {
			return rect;
		}

	}

	public static class ReferenceFolder {
		private String title;
		private String header;
		private int titleColor;
		private boolean customizable;

		public ReferenceFolder(String title, String header, String titleColor, boolean customizable) {
			this.title = title;
			this.header = header;
			this.customizable = customizable;
			// The color string is converted once here, so getTitleColor returns the converted int.
			this.titleColor = GeneralViewUtils.toColor(titleColor);
        }

		public String getHeader() {
			return header;
		}

		public String getTitle() {
			return title;
		}

		public int getTitleColor(){
			return titleColor;
		}

		public boolean isCustomizable() {
			return customizable;
		}
	}

	// ------------------------------------------------------------
    // Properties access
    // ------------------------------------------------------------

	public static boolean isIntroScreenShown() {
		return introScreenShown;
	}

	public static String learnBorderColorString(){
		return learnBorderColor;
	}
	
	public static boolean isPDFStructured(){
		return isPDFTextStructure;
	}
	
	public static String learnTextColorString(){
		return learnTextColor;
	}
	
	public static ArrayList<IntroScreenButton> getIntroScreenPortraitBtns() {
		// Null unless the asset turned the intro screen on; the rectangles reflect the most recent
		// scaling, if any.
		return introScreenPortraitBtns;
	}

	public static ArrayList<IntroScreenButton> getIntroScreenLandscapeBtns() {
		return introScreenLandscapeBtns;
	}

	public static ArrayList<ReferenceFolder> getReferenceFolders() {
		// Null before prepare has finished a scan.
		return referenceFolders;
	}

	public static boolean isSpeedometerShown() {
		return speedometerShown;
	}

	public static boolean isSpeedometerHasStroke() {
		return speedometerHasStroke;
	}
	
	public static float getSpeedometerDefDist() {
		return speedometerDefDist;
	}

	public static String getSpeedometerUnit() {
		return speedometerUnit;
	}
	
	public static int getSpeedometerTextColor() {
		return speedometerTextColor;
	}
	
	public static int getSpeedometerBackgroundColor() {
		return speedometerBackgroundColor;
	}

	public static boolean isRecordWarnShown() {
		return recordWarnShown;
	}

	public static String getRecordWarnMsg() {
		return recordWarnMsg;
	}

	public static String getSortVideoBtnImg() {
		return sortVideoBtnImg;
	}

	public static String getDefaultVideoName() {
		return defaultVideoName;
	}
	
	public static String getLogoImg(){
		return logoImg;
	}
	
	public static int getBarBackgroundColor(){
		// Returns 0 when no BarBackgroundColor line was read.
		return barBackgroundColor;
	}

	public static int getSectionHeaderBackgroundColor(){ return sectionHeaderBackgroundColor;}

	public static int getThemeColor(){
		return themeColor;
	}

	public static boolean isBottomBarHasDivider() {
		return bottomBarHasDivider;
	}

	public static boolean isBottomBarButtonHasText() {
		return bottomBarButtonHasText;
	}

	public static boolean isPdfHasSelectStroke() { return pdfHasSelectStroke; }

	public static boolean isCanDownloadMore() { return canDownloadMore; }
}
