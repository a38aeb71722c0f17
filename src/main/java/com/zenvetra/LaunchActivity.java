/*
 * Runs the app's main screen. It lists stored videos in folder sections through a
 * FolderSectionAdapter, builds the top bar, the list/grid switcher and the bottom bar, and turns
 * button taps into folder changes, dialogs, camera launches and video-mode changes. Much of its
 * state is static: the section list, its adapter, the video mode, the selected video, the progress
 * dialog and currInstance. Other screens reach that state through the static getters, and it
 * outlives any single instance. onCreate runs the utility prepare calls before building views.
 * onResume reloads and restores the screen, then starts a 20-second refresh and a broadcast
 * receiver, which onPause stops again. Results from child screens come back through
 * onActivityResult, which reloads, opens a folder or changes the mode according to the request
 * code, then re-applies the video mode.
 */
package com.zenvetra;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.daldenix.utils.PropertiesStringLoader;
import com.daldenix.utils.SettingUtility;
import com.daldenix.utils.Utility;
import com.daldenix.utils.VideoAndFileUtils;
import com.daldenix.view.popoverview.PopoverView;
import com.daldenix.view.segmentedcontrol.ImageRadioButton;
import com.daldenix.view.segmentedcontrol.SegmentedGroup;
import com.zenvetra.model.FolderSection;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoList;
import com.zenvetra.model.VideoListAdapter;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.utils.DrawingUtility;
import com.zenvetra.utils.FlurryLogUtility;
import com.zenvetra.utils.FolderUtility;
import com.zenvetra.utils.PdfUtility;
import com.zenvetra.utils.PlistUtility;
import com.zenvetra.utils.ResourceUtils;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.videorecord.CameraActivity;
import com.zenvetra.view.CusImageButton;
import com.zenvetra.view.EditVideoDialog;
import com.zenvetra.view.ImportVideoDialog;
import com.zenvetra.view.InformationDialog;
import com.zenvetra.view.LogoutDialog;
import com.zenvetra.view.PhoneTabSwitcher;
import com.zenvetra.view.RenameDialog;
import com.zenvetra.view.ShareVideoDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LaunchActivity extends AbstractDropboxActivity {

    /**
     * Request code for the camera, audio and storage permission request;
     * onRequestPermissionsResult handles only this code itself and passes other codes to the
     * superclass.
     */
    private final int CAMERA_PERMISSIONS_REQUEST = 1001;

	public static final String CURR_MODE_LABEL_ALPHA = "CurrModeLabelAlpha";
	public static final String CURR_MODE_LABEL = "CurrModeLabel";
	/**
	 * Bundle key under which onSaveInstanceState stores videoModeIdx and onRestoreInstanceState
	 * reads it back.
	 */
	public static final String CURR_VIDEO_MODE = "CurrVideoMode";
	/**
	 * Bundle key for the saved view: 1 for grid, 0 for list, the same values as GRID_VIEW_INDEX
	 * and LIST_VIEW_INDEX.
	 */
	public static final String CURR_VIEW = "CurrOrientation";

	public static final int GRID_VIEW_INDEX = 1;

	public static final int NUM_BOTTOM_BUTTONS = 5;
	
	/**
	 * Label texts indexed by the MODE_ constants 0 to 4. setVideoMode compares the label's current
	 * text with these strings to find the active mode, so every entry must stay distinct.
	 * MODE_CUSTOMISE_REF (5) has no entry and must not be passed to setVideoMode.
	 */
	public static final String[] VIDEO_MODES = {"Select a clip for use in speed measurement", "Single", "Unsynchronized Dual Player - select 2 clips", "Synchronized Dual Player - select 2 clips", "Overlay Dual Player - select 2 clips"};
	public static final int MODE_SPEEDOMETER = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_UNSYNC = 2;
	public static final int MODE_SYNC = 3;
	public static final int MODE_OVERLAY = 4;
	public static final int MODE_CUSTOMISE_REF = 5;

	/**
	 * Request codes for startActivityForResult. onActivityResult tests them in a fixed order,
	 * together with FolderActivity.MODE_ADD_TO_FOLDER and MODE_OPEN_FOLDER, and any code that
	 * matches none of them goes to the Facebook session.
	 */
	public static final int REQUEST_CAMERA_VIDEO = 0;
	public static final int REQUEST_GALLERY_VIDEO = 1;
	public static final int REQUEST_SINGLE_VIEW = 2;
	public static final int REQUEST_DUAL_VIEW = 3;
	public static final int REQUEST_SPEEDOMETER = 4;
	public static final int REQUEST_SEND_EMAIL = 5;
	public static final int REQUEST_INTRO_SCREEN = 6;
    public static final int REQUEST_DOWNLOAD_VIDEO = 7;

	/**
	 * Values of the "REQUEST" extra returned by the intro screen under REQUEST_INTRO_SCREEN.
	 */
	public static final int INTRO_SCREEN_RECORD = 0;
	public static final int INTRO_SCREEN_MY_VIDEOS = 1;
	public static final int INTRO_SCREEN_LEARN = 2;
	public static final int INTRO_SCREEN_HELP = 3;

	public static final int	RECORD_ALERT = 1;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog. The rename, share and
	 * unlink ids all show whichever dialog is currently in editVideoSubdialog.
	 */
	public static final int IMPORT_VIDEO_DIALOG_INDEX = 0;
	public static final int EDIT_VIDEO_DIALOG_INDEX = 1;
	public static final int RENAME_DIALOG_INDEX = 2;
	public static final int SHARE_DIALOG_INDEX = 3;
	public static final int UNLINK_ACC_DIALOG_INDEX = 4;

    /**
     * Both negative ids show the builder currently held in alert, so the caller must replace alert
     * before calling showDialog.
     */
    public static final int CONFIRM_DIALOG_INDEX = -2;
	public static final int ALERT_DIALOG_INDEX = -1;
	
	public static final int LIST_VIEW_INDEX = 0;

	/**
	 * Static, so it survives activity recreation. onCreate resets it to MODE_SINGLE and
	 * onRestoreInstanceState then overrides it.
	 */
	private static int videoModeIdx;														//Keep track of video mode (single or dual)
	/**
	 * Sort flag passed to FolderUtility.getAllFolder. It is set only on a cold start, and reloads
	 * reuse it.
	 */
	private static boolean isSortedByDate;

	/**
	 * 0 for list, 1 for grid, and -1 from onPause until something sets it again.
	 */
	private int currView;																	//Keep the last activated button from top view switcher (list or grid)

	/**
	 * Static adapter over sections. reloadSectionAdapter and onDestroy replace it or set it to
	 * null, so callers must not keep a reference to an older adapter.
	 */
	private static FolderSectionAdapter sectionAdapter;

	/**
	 * Static list of folder sections, handed to the next instance through
	 * onRetainNonConfigurationInstance.
	 */
	private static ArrayList<FolderSection> sections;

	/**
	 * Builder for the alert and confirm dialogs; showAlertDialog and showConfirmDialog replace it
	 * before each show.
	 */
	private AlertDialog.Builder alert; 

	private ImportVideoDialog importVideoDialog;
	private EditVideoDialog editVideoDialog;
	/**
	 * Holds whichever rename, share or logout dialog was created last. The REQUEST_SEND_EMAIL
	 * branch casts it to ShareVideoDialog, so it must still hold the share dialog when that result
	 * arrives.
	 */
	private Dialog editVideoSubdialog;
	private InformationDialog infoDialog;

	/**
	 * Static progress dialog shared with the gallery import task. onPause and the task's
	 * onPostExecute set it to null, so showProgressing builds a fresh one for the current
	 * instance.
	 */
	public static ProgressDialog progressDialog;

	public String dialogMessage;

	/**
	 * Only one of these is used. tabSwitcher is used when the layout has R.id.tab_switcher;
	 * otherwise folderBtnGroup is filled with radio buttons.
	 */
	private SegmentedGroup folderBtnGroup;
	private PhoneTabSwitcher tabSwitcher;

	private LinearLayout folderSection;

    private ImageRadioButton toListView;
    private ImageRadioButton toGridView;

    /**
     * Created on the first tablet popover and reused for every later one.
     */
    private FolderActivity folderPopoverViewDelegate;

    public static LaunchActivity currInstance;

    private DropboxVideoDownloadingReceiver dropboxVideoDownloadingReceiver;

    /**
     * False until the first onResume completes. After that, each onResume reloads the folders
     * unless an activity result has just reloaded them and cleared this flag.
     */
    private boolean needReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.a("MAIN - onCreate START");

        // Static reference to the live instance, used through getCurrInstance.
        LaunchActivity.currInstance = this;

        dropboxVideoDownloadingReceiver = new DropboxVideoDownloadingReceiver();

		//Load all the necessary variables ASAP
		SettingUtility.prepare(ResourceUtils.app_watermark, "My Videos");								//Init setting parameters
		PropertiesLoader.prepare();																		//Init Properties Loader
		PropertiesStringLoader.prepare();																//Init Properties String Loader

		setContentView(R.layout.activity_main);
		// Removes the window background so only the layout is drawn behind the content.
		getWindow().setBackgroundDrawable(null);

		ViewUtility.prepare(this);																		//Load resources
		
		PlistUtility.loadRefVideo();

		DrawingUtility.reset();																			//Reset

		// Defaults for a fresh instance. onRestoreInstanceState runs after onCreate and may
		// replace currView and videoModeIdx.
		videoModeIdx = MODE_SINGLE;
		currView = GRID_VIEW_INDEX;
        needReload = false;

		MLog.a("MAIN - onCreate - Begin Loading Video");

		// Null on a cold start. After a configuration change it holds the array from
		// onRetainNonConfigurationInstance: index 0 the sections and index 1 the adapter's sort
		// modes.
		ArrayList[] retainedObjs = (ArrayList[]) getLastNonConfigurationInstance();

		if (retainedObjs == null) {
            // The splash screen, the path setup and the folder scan happen only on a cold start,
            // not on rotation.
            showSplashScreen();

			initPaths();																				//Load Paths to Activity

			isSortedByDate = true;																		//Load Folder Sections
			sections = FolderUtility.getAllFolder(isSortedByDate);

			SettingUtility.loadSettingPrefs();															//Load Setting, Videos, Folder
		} else {
			// Reuses the retained sections. isSortedByDate is static and keeps its earlier value.
			sections = retainedObjs[0];
		}

		MLog.a("MAIN - onCreate - Done Loading Video. Begin setting up views");

		//init the Grid & List view
		MLog.a("MAIN - onCreate - Begin setting up Grid & List views");

		folderSection = (LinearLayout) findViewById(R.id.folder_section_view);
		// The adapter lays out its sections inside folder_section_view using the display width.
		sectionAdapter = new FolderSectionAdapter(this, sections, folderSection, 
				this.getWindowManager().getDefaultDisplay().getWidth());
        if (retainedObjs != null) {
            // Restores the per-section sort modes that were retained with the sections.
            sectionAdapter.setCurrSortModes(retainedObjs[1]);
        }
		//init the top & bottom bar
		MLog.a("MAIN - onCreate - Begin setting up Top & Bottom bars");

		initTopBar();																					//init the top bar
		initSwitchButton();																				//init the View Switcher

		// initVideoModePanel sets videoModeLabel, which onResume and setVideoMode read, so it must
		// run here in onCreate.
		initVideoModePanel();																			//init the Video Mode panel
		initBottomBar();																				//init the Bottom Bar

		MLog.a("MAIN - onCreate END");
	}

	@Override
	public ArrayList[] onRetainNonConfigurationInstance() {
        ArrayList[] rets = new ArrayList[]{sections, sectionAdapter.getAllCurrSortModes()};
		return rets;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		MLog.a("MAIN - onSaveInstanceState START");

		// The saved view comes from the adapter's actual state, not from currView, which onPause
		// may already have set to -1.
		if(sectionAdapter.isInGridView()) {
			outState.putInt(CURR_VIEW, 0x01);
		} else {
			outState.putInt(CURR_VIEW, 0x00);
		}
		outState.putString("currSection", sectionAdapter.getCurrSection());
		outState.putInt(CURR_VIDEO_MODE, videoModeIdx);
		super.onSaveInstanceState(outState);

		MLog.a("MAIN - onSaveInstanceState END");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		MLog.a("MAIN - onRestoreInstanceState START");

        // These values are in place before onResume, which uses currView to click the list or grid
        // button and videoModeIdx to restore the mode label.
        currView = ((Integer) savedInstanceState.getInt (CURR_VIEW));
        videoModeIdx = ((Integer) savedInstanceState.getInt (CURR_VIDEO_MODE));
        String currSection = savedInstanceState.getString("currSection");

        // The superclass restore and the closing log run only when a section name was saved.
        if(null != currSection) {
            // With a tab switcher the adapter opens the folder directly. Otherwise the radio
            // button whose text matches is clicked, which opens the folder through its listener.
            // Names without a button, such as "My Videos" or "Reports", match nothing.
            if(tabSwitcher != null) {
                sectionAdapter.openFolder(currSection);
            } else if(folderBtnGroup != null){
                for(int i = 0;i < folderBtnGroup.getChildCount();i++) {
                    RadioButton b = (RadioButton) folderBtnGroup.getChildAt(i);
                    if(b.getText().toString().equals(currSection)) {
                        b.performClick();
                        break;
                    }
                }
            }
            super.onRestoreInstanceState(savedInstanceState);
            MLog.a("MAIN - onRestoreInstanceState END - " + currSection);
        }
	}

	@Override
	protected void onResume() {
		MLog.a("MAIN - onResume START");
		super.onResume();

		// Read before any reload because reloadFolders replaces sectionAdapter, and the new
		// adapter is then told to open the same section.
		String currentSection = sectionAdapter.getCurrSection();

		//load from preference or alter due to orientation
		ViewUtility.secondPrepare(this);
		//set the pages available
		VideoUtility.secondPrepare();
		DrawingUtility.reset();

        if(needReload) {
            reloadFolders();
        }
        // Set only after the check, so the first resume after onCreate does not reload what
        // onCreate just loaded.
        needReload = true;
		sectionAdapter.updateReportSection();
		sectionAdapter.notifyAdapters();
		
		sectionAdapter.openFolder(currentSection);
		//restore the last used view (list or grid)
		if(getCurrView() == LIST_VIEW_INDEX) {
			toListView.performClick();
		} else if(getCurrView() == GRID_VIEW_INDEX) {
			toGridView.performClick();
		}

		// setVideoMode toggles, so a mode the label already shows is left as it is.
		if(!VIDEO_MODES[videoModeIdx].equals(videoModeLabel.getText().toString()))
			setVideoMode(videoModeIdx);
		
		// Starts the 20-second refresh loop. updateUIThread reposts itself, and onPause removes
		// it.
		videoModeLabel.postDelayed(updateUIThread, 20000);

        IntentFilter intentFilter = new IntentFilter();
        // The action is the toString of the service's Package object, so broadcasts only arrive
        // here if the sender builds the same string.
        intentFilter.addAction(DropboxVideoDownloadingService.class.getPackage().toString());
        // Registered here and unregistered in onPause, so the two calls must stay paired.
        // Downloads that finish while paused are picked up by the reload on the next resume.
        registerReceiver(dropboxVideoDownloadingReceiver, intentFilter);
		MLog.a("MAIN - onResume END");
	}

	@Override
	protected void onPause() {
		MLog.a("MAIN - onPause START");
		if(importVideoDialog != null)
			importVideoDialog.dismiss();
		if(editVideoDialog != null)
			editVideoDialog.dismiss();
		if(infoDialog != null)
			infoDialog.dismiss();
		if(editVideoSubdialog != null)
			editVideoSubdialog.dismiss();
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Marks the view as unknown; see the check in onResume.
		currView = -1;
		super.onPause();
		videoModeLabel.removeCallbacks(updateUIThread);
        unregisterReceiver(dropboxVideoDownloadingReceiver);
		MLog.a("MAIN - onPause END");
	}

	@Override
	protected void onDestroy() {
		MLog.a("MAIN - onDestroy START");
        GeneralViewUtils.unlockOrientation(this);
        if (sectionAdapter != null) {
            sectionAdapter.clear();
            sectionAdapter = null;
        }
		super.onDestroy();
	}

    /**
     * We need these permission to record video
     */
    private boolean checkAndRequestPermission() {
        // Below API 23 permissions are granted at install time, so there is nothing to request.
        if(Build.VERSION.SDK_INT < 23) {
            return true;
        }
        String permissions[] = { Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, };
        // If any of the three permissions is missing, all three are requested. The method returns
        // false, and onRequestPermissionsResult calls startCameraActivity again once the user
        // answers.
        if(checkSelfPermission( Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission( Manifest.permission.RECORD_AUDIO ) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions( permissions, CAMERA_PERMISSIONS_REQUEST );
            return false;
        }
        return true;
    }

    /**
     * Starts recording only after the permissions are granted. The result comes back under
     * REQUEST_CAMERA_VIDEO.
     */
    public void startCameraActivity() {
        if(!checkAndRequestPermission()) {
            return;
        }
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, REQUEST_CAMERA_VIDEO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == CAMERA_PERMISSIONS_REQUEST) {
            boolean isGranted = true;
            for(int permissionGrant : grantResults) {
                if(isGranted && permissionGrant == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                } else {
                    isGranted = false;
                }
            }
            if(grantResults.length > 0 && isGranted) {
                startCameraActivity();
            } else {
                Toast.makeText(this, "We need permission to record on camera",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/************************************************************ INITIALIZING METHODS ************************************************************/

	//Initiate all the necessary path
	private void initPaths() {
		MLog.a("MAIN - initPaths START");

		VideoUtility.prepare();
		PdfUtility.prepare();
		VideoProcessingUtils.prepare();

		MLog.a("MAIN - initPaths END");
	}

	//Set up the top bar background, the logo and the folder buttons
	private void initTopBar() {
		MLog.a("MAIN - initTopBar START");

		CusImageButton logoBtn = (CusImageButton) findViewById(R.id.logo_btn);
		
		//change the background upper bar
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar_1);
		String topBarResName = "";

		if(GeneralViewUtils.isPortrait(this)) {
			topBarResName = "top_bar_portrait";
		} else {
			topBarResName = "top_bar_landscape";
		}
		// Collects, by reflection, every drawable resource whose name starts with the
		// orientation's prefix.
		Field[] idFields = Utility.getClass("R$drawable").getFields();
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		ArrayList<Field> topBarDrawables = new ArrayList<>();
		for (int i = 0; i < idFields.length; i++) {
			Field f = idFields[i];
			if (f.getName().startsWith(topBarResName)) {
				topBarDrawables.add(f);
			}
		}
		int smallerIndex = 0;
		int biggerIndex = 0;
		int smallerWidth = 0;
		int biggerWidth = 0;
		// The scan keeps the last drawable narrower than the screen and stops at the first one at
		// least as wide. The result therefore depends on the order in which getFields returns the
		// fields.
		for (int i = 0; i < topBarDrawables.size(); i++) {
			Field f = topBarDrawables.get(i);
			try {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Decodes only the image bounds, so no bitmap memory is allocated.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), f.getInt(null), option);
				if (option.outWidth >= screenWidth) {
					biggerWidth = option.outWidth;
					biggerIndex = i;
					break;
				} else {
					smallerWidth = option.outWidth;
					smallerIndex = i;
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		//pick the drawable whose width is closest to the screen width
		int selectedIndex;
		// Example: screen 720, smaller 640, bigger 800 gives (640+800)/2 = 720, which is not above
		// 720, so the smaller drawable is chosen; on a 700 screen the bigger one is chosen. A
		// width of 0 means that side was never found.
		if (biggerWidth == 0) {
			selectedIndex = smallerIndex;
		} else if (smallerWidth == 0) {
			selectedIndex = biggerIndex;
		} else if ((smallerWidth + biggerWidth) / 2 <= screenWidth) {
			selectedIndex = smallerIndex;
		} else {
			selectedIndex = biggerIndex;
		}
		if (!topBarDrawables.isEmpty()) {
			String selectedTopBarName = topBarDrawables.get(selectedIndex).getName();
			// Looks the resource id up again by name to set the background. With no matching
			// drawable the bar gets a plain colour instead.
			int topBarId = getResources().getIdentifier(selectedTopBarName, "drawable", getApplicationContext().getPackageName());
			topBar.setBackgroundResource(topBarId);
		} else {
            topBar.setBackgroundColor(PropertiesLoader.getBarBackgroundColor());
        }
        //set the top bar and bottom bar color
        PropertiesLoader.applyBarColor(this, R.id.top_main_bar, R.id.top_bar_1);

        //set the logo icon image or show alpha 0
        if(!PropertiesLoader.getLogoImg().equals("No") && !GeneralViewUtils.isTablet(this) && GeneralViewUtils.isPortrait(this)) {
            if(PropertiesLoader.getLogoImg().equals("Default")) {
                logoBtn.setImageResource(R.drawable.app_icon);
            } else {
                logoBtn.setImageResource(getResources().getIdentifier(PropertiesLoader.getLogoImg(), "drawable", getApplicationContext().getPackageName()));
            }
            logoBtn.clearColorFilter();
        } else {
            TextView appName = (TextView) findViewById(R.id.app_name);
            appName.setTextColor(PropertiesLoader.getThemeColor() != 0 ? PropertiesLoader.getThemeColor() : Color.WHITE);
            appName.setText(ResourceUtils.app_name);
            appName.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

            // For this one app name the button moves left of the settings button and shows a white
            // home icon. In all other cases it stays in the layout with alpha 0.
            if(ResourceUtils.app_name.equalsIgnoreCase("Tennis Technique Videos")) {
                LayoutParams homeBtnLp = (LayoutParams) logoBtn.getLayoutParams();
                homeBtnLp.addRule(RelativeLayout.LEFT_OF, R.id.setting_btn);
                homeBtnLp.rightMargin = (int) this.getResources().getDimension(R.dimen.top_btn_margin);
                logoBtn.setImageResource(R.drawable.home);
                logoBtn.setColorFilter(Color.WHITE);
            } else {
                logoBtn.setAlpha(0.0f);
            }
        }

        // Layouts containing tab_switcher get a tab switcher that calls back into this activity;
        // other layouts get radio buttons built from the folder names.
        tabSwitcher = (PhoneTabSwitcher) this.findViewById(R.id.tab_switcher);
        if(tabSwitcher != null) {
            tabSwitcher.mainActivity = this;
            tabSwitcher.init();
        } else {
            ArrayList<String> items = FolderUtility.getFolderButtonNames();
            folderBtnGroup = (SegmentedGroup) findViewById(R.id.folder_btn_group);
            for(int i = 0;i < items.size();i++) {
                final String folderName = items.get(i);
                // No button is made for "My Videos" or "Reports". Each button's id is its index in
                // items, so the ids can skip values.
                if(!folderName.equals("My Videos") && !folderName.equals("Reports")) {
                    RadioButton b = (RadioButton) getLayoutInflater().inflate(R.layout.segmented_button, null);
                    b.setText(folderName);
                    b.setId(i);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // "My Folders" opens the folder chooser instead of a section.
                            if(folderName.equals("My Folders")) {
                                LaunchActivity.this.myFolderClicked(v);
                            } else {
                                sectionAdapter.openFolder(folderName);
                            }
                        }
                    });
                    folderBtnGroup.addView(b);
                }
            }
            initColorsForSegmentedControls(folderBtnGroup);
        }

		MLog.a("MAIN - initTopBar END");
	}

	//Init the List/Grid view switcher
	private void initSwitchButton() {
		MLog.a("MAIN - initSwitchButton START");

		//get 2 buttons for OnClickListeners
		toListView = (ImageRadioButton) findViewById(R.id.listview_btn);
		toGridView = (ImageRadioButton) findViewById(R.id.gridview_btn);

		//set the image for the buttons
		toGridView.setUnselectedImage(R.drawable.grid);
		toListView.setUnselectedImage(R.drawable.list);

		if(!GeneralViewUtils.isTablet(this)) {
			// On non-tablets the buttons are widened by fixed pixel amounts.
			toGridView.getLayoutParams().width +=40;
			toListView.getLayoutParams().width +=50;
		}

		//set the grid view to be selected
		toGridView.setChecked(true);

		initColorsForSegmentedControls((SegmentedGroup)findViewById(R.id.view_switcher));
		MLog.a("MAIN - initSwitchButton END");
	}

	private void initColorsForSegmentedControls(SegmentedGroup sg) {
		MLog.a("MAIN - initColorsForSegmentedControls START");
        // A theme colour of 0 means none is set. In that case a fixed ARGB tint and the bar
        // background colour are used.
        if(PropertiesLoader.getThemeColor() != 0) {
            sg.setTintColor(PropertiesLoader.getThemeColor(), Color.WHITE, PropertiesLoader.getThemeColor());
        } else {
            sg.setTintColor(Color.argb(255, 245, 197, 3), Color.WHITE, PropertiesLoader.getBarBackgroundColor(), PropertiesLoader.getBarBackgroundColor(), Color.WHITE);
        }
		MLog.a("MAIN - initColorsForSegmentedControls END");
	}
	
	private TextView videoModeLabel;

	//Init all the Video Modes panels (Dual Mode, Single Mode, Overlay Mode) and the corresponding Listeners
	private void initVideoModePanel() {
		MLog.a("MAIN - initVideoModePanel START");

		/* Initiate View pointers */
		videoModeLabel = (TextView) findViewById(R.id.dual_mode_label);

		/* Initiate dialogs */								
		initImportVideoDialog();																	//Dialog for import video
		editVideoDialog = new EditVideoDialog(this);												//Dialog for editing videos

		MLog.a("MAIN - initVideoModePanel END");
        
	}

	//Init Bottom Bar for proper off-setting the screen sizes
	private void initBottomBar() {
		MLog.a("MAIN - initBottomBar START");

		//get screen width
		int scrW = this.getWindowManager().getDefaultDisplay().getWidth();

		TableLayout bottomBar = (TableLayout) findViewById(R.id.bottom_bar);
		TableRow row = (TableRow) bottomBar.getChildAt(0);

		//Set screen width of bottom bar to screen width
		bottomBar.getLayoutParams().width = scrW;

		/* Hide the Speedometer Button */
		if(!PropertiesLoader.isSpeedometerShown()) {
			// The speedometer button is removed before the widths are calculated, so the other
			// buttons share its space.
			row.removeView(findViewById(R.id.speedometer_videoview));
		}

		//divide the width of videoview sections equally to all buttons
		GeneralViewUtils.calculateHorizontalBarButtonsWidth(this, row);
        // Row 1 holds the text labels that go with the buttons in row 0.
        ViewUtility.showBottomBtnText(this, (TableRow)bottomBar.getChildAt(1), row);
		GeneralViewUtils.addDividerToBottomBar(this, bottomBar);
		
		bottomBar.setBackgroundColor(PropertiesLoader.getBarBackgroundColor());

		MLog.a("MAIN - initBottomBar END");
	}

	/************************************************************ BUTTONS LISTENERS ************************************************************/
	//Show all videos
	public void allVideoClicked(View v) {
		sectionAdapter.openAll();
	}

	//Show reference videos
	public void refVideoClicked(View v) {
		sectionAdapter.openFolder("Reference Videos");
	}

	//Show favourite video folder
	public void favVideoClicked(View v) {
		sectionAdapter.openFolder("Favourite Videos");
	}

	/**
	 * On tablets the folder list opens in a popover of half the screen in each direction, for
	 * example 640 by 400 on a 1280 by 800 display. On phones it opens as a full activity whose
	 * result arrives under MODE_OPEN_FOLDER.
	 */
	public void myFolderClicked(View v) {
		if(GeneralViewUtils.isTablet(this)) {
            if(folderPopoverViewDelegate == null) {
                folderPopoverViewDelegate = new FolderActivity();
                // Results of the folder activity opened with MODE_OPEN_FOLDER are handled by
                // openFolder(data) in onActivityResult.
                folderPopoverViewDelegate.initPopoverView(this, FolderActivity.MODE_OPEN_FOLDER, FolderActivity.LIST_MODE_ALL_FOLDER);

            }
            PopoverView popoverView = new PopoverView(this, R.layout.activity_folder);
            popoverView.setContentSizeForViewInPopover(new Point(this.getWindowManager().getDefaultDisplay().getWidth()/2, this.getWindowManager().getDefaultDisplay().getHeight()/2));
            popoverView.setDelegate(folderPopoverViewDelegate);
            popoverView.setPopoverBackgroundColor(Color.argb(0,0,0,0));
            popoverView.showPopoverFromRectInViewGroup((ViewGroup) this.findViewById(R.id.main_activity), PopoverView.getFrameForView(v), 1, true);
        } else {
            Intent intent = new Intent(this, FolderActivity_.class);
            intent.putExtra(FolderActivity.MODE, FolderActivity.MODE_OPEN_FOLDER);
            intent.putExtra(FolderActivity.LIST_MODE, FolderActivity.LIST_MODE_ALL_FOLDER);
            startActivityForResult(intent, FolderActivity.MODE_OPEN_FOLDER);
        }

	}

	//Show reports folder
	public void reportClicked(View v) {
		sectionAdapter.openFolder("Reports");
	}

	//Switch to sync mode in dual mode
	public void syncBtnClicked(View v) {
		setVideoMode(MODE_SYNC);
	}

	//Switch to unsync mode when dual mode
	public void unsyncBtnClicked(View v) {
		setVideoMode(MODE_UNSYNC);
	}

	//Switch to overlay mode when overlay mode
	public void overlayBtnClicked(View v) {
		setVideoMode(MODE_OVERLAY);
	}

	//Moving to record mode
	public void recordBtnClicked(View v) {
        if(!GeneralViewUtils.isTablet(this)) {
            showDialog(IMPORT_VIDEO_DIALOG_INDEX);
        } else {
            PopoverView popoverView = new PopoverView(this, R.layout.dialog_import_video);
            // The axes are swapped between orientations so the popover keeps its size: 800 by 1280
            // portrait and 1280 by 800 landscape both give 1280/3.5 = 365 by 800/2.65 = 301.
            if(GeneralViewUtils.isPortrait(this)) {
                popoverView.setContentSizeForViewInPopover(new Point((int)(this.getWindowManager().getDefaultDisplay().getHeight()/3.5f), (int)(this.getWindowManager().getDefaultDisplay().getWidth()/2.65f)));
            } else {
                popoverView.setContentSizeForViewInPopover(new Point((int)(this.getWindowManager().getDefaultDisplay().getWidth()/3.5f), (int)(this.getWindowManager().getDefaultDisplay().getHeight()/2.65f)));
            }
            popoverView.setDelegate(importVideoDialog);
            popoverView.showPopoverFromRectInViewGroup((ViewGroup) this.findViewById(R.id.main_activity), PopoverView.getFrameForView(v), 2, true);
        }
	}

	//Moving to speedometer mode
	public void speedometerBtnClicked(View v) {
		setVideoMode(MODE_SPEEDOMETER);
	}

	/************************************************************ DIALOGS METHODS ************************************************************/
	
	//init the alert builder and the Import Video dialog
	private void initImportVideoDialog() {
		alert = new AlertDialog.Builder(this);
		importVideoDialog = new ImportVideoDialog(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
        GeneralViewUtils.lockOrientation(this);
		switch (id) {
		case IMPORT_VIDEO_DIALOG_INDEX:
			importVideoDialog.show();
			break;

		case EDIT_VIDEO_DIALOG_INDEX:
			editVideoDialog.show();
			break;

		case RENAME_DIALOG_INDEX:
			editVideoSubdialog.show();
			break;

		case SHARE_DIALOG_INDEX:
			editVideoSubdialog.show();
			break;
			
		case UNLINK_ACC_DIALOG_INDEX:
			editVideoSubdialog.show();
			break;

		case ALERT_DIALOG_INDEX: 
			alert.create().show();
            break;

        case CONFIRM_DIALOG_INDEX:
            alert.create().show();
			break;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	//Show the edit dialog for the given video
	public void showEditVideoDialog(VideoData video, VideoListAdapter adapter, VideoList model) {
		editVideoDialog.setVideo(video, adapter, model);
		showDialog(EDIT_VIDEO_DIALOG_INDEX);
	}

	//Show the rename dialog for the given video
	public void showRenameDialog(VideoData video, VideoListAdapter adapter) {
		// A new dialog is built for each call and stored in editVideoSubdialog, which the RENAME
		// case shows.
		editVideoSubdialog = new RenameDialog(this);
		((RenameDialog) editVideoSubdialog).setVideo(video, adapter);
		showDialog(RENAME_DIALOG_INDEX);
	}
	
	//share dialog
	public void showShareDialog(VideoData video) {
		// The share dialog must still be in editVideoSubdialog when REQUEST_SEND_EMAIL returns,
		// because that branch reads its video.
		editVideoSubdialog = new ShareVideoDialog(this);
		((ShareVideoDialog) editVideoSubdialog).setVideo(video);
		showDialog(SHARE_DIALOG_INDEX);
	}
	public void showUnlinkAccountDialog() {
		editVideoSubdialog = new LogoutDialog(this);
		showDialog(UNLINK_ACC_DIALOG_INDEX);
	}

	/**
	 * Keeps the message in dialogMessage and builds the alert that ALERT_DIALOG_INDEX shows.
	 */
	public void showAlertDialog(String msg) {
        this.dialogMessage = msg;
		alert = GeneralViewUtils.showAlertDialog(this, msg);
		showDialog(ALERT_DIALOG_INDEX);
	}

    /**
     * The command is handed to the confirm builder.
     */
    public void showConfirmDialog(String msg, Command command) {
        alert = GeneralViewUtils.showConfirmDialog(this, msg, command);
        showDialog(CONFIRM_DIALOG_INDEX);
    }

	/************************************************************ VIEW SWITCHING ************************************************************/
	//switch to List view
	public void toListView(View v){
		sectionAdapter.toListView();
	}
	
	//switch to Grid view
	public void toGridView(View v){
		sectionAdapter.toGridView();
	}
	
	/*
	 * Hide the progress dialog and let the user rotate the screen again
	 */
	public void hideProcessDialog() {
		if(progressDialog != null)
			progressDialog.hide();
        GeneralViewUtils.unlockOrientation(this);
	}

	/*
	 * Show progress dialog. User cannot rotate the screen
	 */
	public void showProgressing() {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Processing Video");
		}
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.show();
		}

        GeneralViewUtils.lockOrientation(this);
	}

	//detecting if there's a call from other activities to get the data
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		MLog.a("MAIN - onActivityResult START - requestCode: " + requestCode);

		try {
			if (requestCode == REQUEST_INTRO_SCREEN) {
				MLog.a("MAIN - onActivityResult: REQUEST_INTRO_SCREEN");

				// data must not be null here; if it is, the catch below handles the exception.
				int introScreenRequest = data.getIntExtra("REQUEST", -1);

				if(introScreenRequest == INTRO_SCREEN_RECORD){
					Intent intent = new Intent(this, CameraActivity.class);
					startActivityForResult(intent, REQUEST_CAMERA_VIDEO);
				} else if(introScreenRequest == INTRO_SCREEN_MY_VIDEOS || introScreenRequest == INTRO_SCREEN_LEARN) {
					Intent intent = new Intent(this, CameraActivity.class);
					openFolder(data);
				}
			} else if (requestCode == REQUEST_CAMERA_VIDEO) {
				MLog.a("MAIN - onActivityResult: REQUEST_CAMERA_VIDEO");
				// Returns to sensor-driven orientation after recording.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				//reload the folders if the recording asked for it
				if(data != null) {
					//detect the request to change to new layout
					if(data.getBooleanExtra("NeedReload", false)) {
						reloadSectionAdapter();
					}
				}
			} else if (requestCode == REQUEST_GALLERY_VIDEO) {
				MLog.a("MAIN - onActivityResult: REQUEST_GALLERY_VIDEO");

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if(data != null) {
					// The path is resolved here only for logging; the task below resolves it again
					// off the UI thread.
					Uri selectedVideo = data.getData();
					String realPath = VideoAndFileUtils.getRealPathFromURI(this, selectedVideo);
	                MLog.a("On Activity Result - " + realPath);
                    if(ResourceUtils.app_name.equalsIgnoreCase("Tennis Technique Videos")) {
                        FlurryLogUtility.logVideoPicker(realPath);
                    }
					// Local task. onPreExecute shows the progress dialog on the UI thread.
					// doInBackground inserts each URI whose real path resolves and skips null
					// paths. onPostExecute closes the dialog and rebuilds the folders.
					class ImportFromGalleryAsyncTask extends AsyncTask<Uri, Void, Void> {
                        private FolderSectionAdapter adapter;

                        public ImportFromGalleryAsyncTask(FolderSectionAdapter adapter) {
                            super();
                            this.adapter = adapter;
                        }

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							MLog.a("On Activity Result - onPreExecute");
							showProgressing();
						}

						@Override
						protected Void doInBackground(Uri... params) {
							MLog.a("On Activity Result - doInBackground");
							for(Uri selectedVideo : params) {
                                MLog.a("On Activity Result - doInBackground 2 - " + selectedVideo.getPath());
                                String realPath = VideoAndFileUtils.getRealPathFromURI(LaunchActivity.this, selectedVideo);
                                MLog.a("On Activity Result - doInBackground 3 - " + realPath);
                                if(realPath != null) {
                                    adapter.insertNewVideo(LaunchActivity.this, false, realPath, null, false, -1);
                                }
                            }
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							MLog.a("On Activity Result - onPostExecute");
							// onPause has already dismissed and cleared it if the user left meanwhile.
							if(progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// The folders are rebuilt with the new clip, keeping the open section and list view.
							String currentSection = sectionAdapter.getCurrSection();
							reloadFolders();
							sectionAdapter.openFolder(currentSection);
							if(getCurrView() == LIST_VIEW_INDEX)
								toListView.performClick();
                            adapter.notifyMyVideoAdapter();
						}
					}
					new ImportFromGalleryAsyncTask(sectionAdapter).execute(selectedVideo);
				}
			} else if (requestCode == REQUEST_SINGLE_VIEW) {
				MLog.a("MAIN - onActivityResult: REQUEST_SINGLE_VIEW");
				// Returning here also skips the final mode re-apply.
				if(data == null) {
					return;
				}
				if(data.getIntExtra("ADD_TO_FAVOURITE_REQUEST", -1) == 1) {
					reloadFolders();

                    // The folders were just reloaded, so the next onResume skips its reload.
                    needReload = false;
				}
				if(!VideoUtility.getDualVideoList().isEmpty()) {
					MLog.a("onActivityResult - REQUEST_SINGLE_VIEW - TO_DUAL_MODE");

					// An extra of 0 with clips waiting in the dual list switches the mode index to
					// unsynchronized. The label is updated on the next onResume.
					if(data.getIntExtra("TO_DUAL_REQUEST", -1) == 0) {				//for switching to dual mode
						if(videoModeIdx != MODE_UNSYNC) {
							videoModeIdx = MODE_UNSYNC;
                            needReload = false;
						}
					}
				}
			} else if (requestCode == REQUEST_DUAL_VIEW) {
				MLog.a("MAIN - onActivityResult: REQUEST_DUAL_VIEW");
				// A selected video takes precedence: the dual list is cleared and the single
				// player opens for that clip.
				if(selectedVideo != null) {
					VideoUtility.clearDualVideoList();
					Intent intent = new Intent(getBaseContext(), SingleVideoActivity.class);
					intent.setDataAndType(Uri.parse(selectedVideo.getPath()), "video/mp4");
					startActivityForResult(intent, REQUEST_SINGLE_VIEW);
				} else {
					// The dual player reopens only with exactly two clips, using the
					// "RESELECT_VIDEO_MODE" extra (default 0).
					if(VideoUtility.getDualVideoList().size() == 2) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ViewUtility.moveToDualVideoActivity(this, data.getIntExtra("RESELECT_VIDEO_MODE", 0));
					}
				}
				
			} else if (requestCode == REQUEST_SPEEDOMETER) {
				MLog.a("MAIN - onActivityResult: REQUEST_GALLERY_VIDEO");
				// setVideoMode toggles. If the label already shows the current mode it is cleared,
				// and videoModeIdx becomes MODE_SINGLE, so the final check below skips a second
				// call.
				setVideoMode(videoModeIdx);
			} else if (requestCode == REQUEST_SEND_EMAIL) {
				MLog.a("MAIN - onActivityResult: REQUEST_SEND_EMAIL");
				//Name of the temporary video file that was shared
				String resultString = ((ShareVideoDialog) editVideoSubdialog).getVideo().getName() + ".mp4";
				//Let the service remove the temporary file
				Intent removeServiceIntent = new Intent(this, TempVideoRemovingService.class);
				removeServiceIntent.putExtra("com.cricketcoach.TempVideoRemovingService", resultString);
				startService(removeServiceIntent);
			} else if (requestCode == FolderActivity.MODE_ADD_TO_FOLDER) {
				MLog.a("MAIN - onActivityResult: MODE_ADD_TO_FOLDER");
				reloadFolders();
			} else if (requestCode == FolderActivity.MODE_OPEN_FOLDER) {
				MLog.a("MAIN - onActivityResult: MODE_OPEN_FOLDER");
				openFolder(data);
			} else if (requestCode == REQUEST_DOWNLOAD_VIDEO) {
				MLog.a("MAIN - onActivityResult: REQUEST_DOWNLOAD_VIDEO");
                // Refreshes the view of each reference folder by title.
                for(PropertiesLoader.ReferenceFolder refFolder : PropertiesLoader.getReferenceFolders()) {
                    sectionAdapter.updateView(refFolder.getTitle());
                }
			} else {
				MLog.a("facebook session: " + requestCode);
				// Any other code is passed to the active Facebook session, if there is one.
				Session session = Session.getActiveSession();
				if(session != null) {
					session.onActivityResult(this, requestCode, resultCode, data);
				}
			}
			// Re-applies the mode when it is not single and the result did not just open the dual
			// player with two clips or come from the single player with clips waiting. Because
			// setVideoMode toggles, a label already showing that mode is cleared. For example,
			// MODE_ADD_TO_FOLDER with the label on sync ends in single mode.
			if((requestCode != REQUEST_DUAL_VIEW || (VideoUtility.getDualVideoList().size() != 2)) && videoModeIdx != MODE_SINGLE
					&& (requestCode != REQUEST_SINGLE_VIEW || VideoUtility.getDualVideoList().isEmpty()) &&
					(requestCode != REQUEST_DUAL_VIEW || (VideoUtility.getDualVideoList().size() != 2 || videoModeIdx != MODE_UNSYNC))) {
				setVideoMode(videoModeIdx);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Reads the folder name from the "Mode" extra and the reload flag from "NeedReload" (default
	 * false).
	 */
	private void openFolder(Intent data) {
		openFolder(data.getStringExtra("Mode"), data.getBooleanExtra("NeedReload", false));
	}

	/**
	 * A null name does nothing. Otherwise the folders are optionally reloaded, then the folder is
	 * opened and the top control's selection is synchronized.
	 */
	public void openFolder(String selectedItem, boolean needReload) {
		MLog.a("MAIN OPEN FOLDER - " + selectedItem);
		if(null != selectedItem) {
			// Records list view so that onResume clicks the list button again.
			if(!sectionAdapter.isInGridView()) {
				currView = LIST_VIEW_INDEX;
			}
			// The reload comes first so that the new adapter is the one that opens the folder.
			if(needReload) {
				reloadSectionAdapter();
			}
			sectionAdapter.openFolder(selectedItem);
            if(tabSwitcher == null) {
                for(int i = 0;i < folderBtnGroup.getChildCount();i++) {
                    RadioButton b = (RadioButton) folderBtnGroup.getChildAt(i);
                    if(b.getText().toString().equals(selectedItem)) {
                        b.performClick();
                        break;
                    }
                }
            } else {
                // ArrayAdapter.getPosition returns -1 for a name that is not in the adapter.
                tabSwitcher.setSelection(((ArrayAdapter<String >)tabSwitcher.getAdapter()).getPosition(selectedItem));
            }
			MLog.a("MAIN OPEN FOLDER DONE - " + selectedItem);
		}
	}
	
	/**
	 * Rebuilds every section from storage and records the list view if that is the current view.
	 */
	public void reloadFolders() {
		MLog.a("MAIN - reloadFolders START");
		if(!sectionAdapter.isInGridView()) {
			currView = LIST_VIEW_INDEX;
		}
		reloadSectionAdapter();
		MLog.a("MAIN - reloadFolders END");
	}

	/**
	 * Empties every old section's list and the section list before rebuilding, so any code still
	 * holding the old sections sees them empty. The new adapter reuses the same folder container.
	 */
	private void reloadSectionAdapter() {
		MLog.a("MAIN - reloadSectionAdapter START");
		for(FolderSection fs : sections) {
			fs.list.clear();
		}
		sections.clear();
		sectionAdapter.clear();
        sectionAdapter = null;
		sections = FolderUtility.getAllFolder(isSortedByDate);
		sectionAdapter = new FolderSectionAdapter(this, sections, 
				folderSection, this.getWindowManager().getDefaultDisplay().getWidth());
		
		MLog.a("MAIN - reloadSectionAdapter END");
	}
	
	/*
	 * Set view to Dual Video mode, fits the state (DualVideo Selecting, DualVideo Viewing)
	 * parameter must fits the value defined in MODE_SPEEDOMETER, MODE_SINGLE, MODE_UNSYNC, MODE_SYNC, MODE_OVERLAY
	 */
	public void setVideoMode(final int mode) {
		MLog.a("MAIN - setVideoMode TO " + mode);
		if(mode != MODE_SINGLE) {
			MLog.a("MAIN - setVideoMode FROM " + videoModeIdx);
            String currMode = (String) videoModeLabel.getText();
			if(currMode.equals("")) {
				videoModeLabel.setVisibility(View.VISIBLE);
				videoModeLabel.setText(VIDEO_MODES[mode]);
				videoModeIdx = mode;
			} else if(currMode.equals(VIDEO_MODES[mode])) {
				videoModeLabel.setVisibility(View.GONE);
				videoModeLabel.setText("");
				videoModeIdx = MODE_SINGLE;
				if(VideoUtility.getDualVideoList().size() < 2) {
					VideoUtility.clearDualVideoList();
				}
			} else if (currMode.length() > 0) {
				if(!VIDEO_MODES[mode].equals(currMode)) {
					videoModeLabel.setText(VIDEO_MODES[mode]);
					videoModeIdx = mode;
				}
			}
            sectionAdapter.setAdapterVideoMode(videoModeIdx);
		}
	}
	/**
	 * Always clears the dual list, whatever its size. The null check covers calls made before
	 * initVideoModePanel has run.
	 */
	public void forceToSingleMode() {
        if(null != videoModeLabel) {
            videoModeLabel.setVisibility(View.GONE);
            videoModeLabel.setText("");
            videoModeIdx = MODE_SINGLE;
            VideoUtility.clearDualVideoList();
            sectionAdapter.setAdapterVideoMode(videoModeIdx);
        }
	}

    /**
     * Opens the intro screen only when the properties enable it; its class is looked up by name,
     * and its result arrives under REQUEST_INTRO_SCREEN.
     */
    private void showSplashScreen() {
        if(PropertiesLoader.isIntroScreenShown()) {
            MLog.a("MAIN - onCreate - Show Splash Screen At Startup");
            Intent intent = new Intent(getBaseContext(), Utility.getClass("SplashScreenActivity"));
            startActivityForResult(intent, REQUEST_INTRO_SCREEN);
        }
    }
	public void logoBtnClicked(View v){
        MLog.a("LOGO CLICKED logoBtnClicked");
		showSplashScreen();
	}

	public void settingBtnClicked(View v) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Created on first use and reused. The orientation is locked while it shows.
	 */
	public void infoBtnClicked(View v) {
		if(infoDialog == null) {
			infoDialog = new InformationDialog(this);
		}

		infoDialog.show();
        GeneralViewUtils.lockOrientation(this);
	}
	
	/************************************************************ GETTOR & SETTOR ************************************************************/
	public EditVideoDialog getEditVideoDialog() {
		return editVideoDialog;
	}

    /**
     * Reads through the static adapter, which onDestroy sets to null.
     */
    public static VideoList getMyVideoList() {
        return sectionAdapter.getMyVideos();
	}

	public static FolderSectionAdapter getSectionAdapter() {
		return sectionAdapter;
	}

	/**
	 * Static clip that onActivityResult checks under REQUEST_DUAL_VIEW to decide whether to reopen
	 * the single player.
	 */
	public static VideoData getSelectedVideo() {
		return selectedVideo;
	}

	public static ArrayList<FolderSection> getSections() {
		return sections;
	}
	
	public static void setSelectedVideo(VideoData selectedVideo) {
		LaunchActivity.selectedVideo = selectedVideo;
	}
	public int getCurrView() {

		return currView;
	}
	public int getVideoModeIdx() {
		return videoModeIdx;
	}
	
	/**
	 * Sets only the index, not the label. onResume re-applies the mode when the label text differs
	 * from this index's entry.
	 */
	public void setVideoModeIdx(int videoModeIdx) {
		LaunchActivity.videoModeIdx = videoModeIdx;
	}

    public static LaunchActivity getCurrInstance() {
        return currInstance;
    }

    private static VideoData selectedVideo;

	/**
	 * Refreshes the adapters every 20 seconds and reposts itself only while an adapter exists, so
	 * the loop stops once it is set to null.
	 */
	private Runnable updateUIThread = new Runnable() {
		@Override
		public void run() {
			if(sectionAdapter != null) {
				sectionAdapter.notifyAdapters();
				videoModeLabel.postDelayed(this, 20000);
			}
		}
	};

    /**
     * Posts the refresh to the UI thread, so any thread can call it.
     */
    public void updateMainUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(sectionAdapter != null)
                    sectionAdapter.notifyAdapters();
            }
        });
    }

    /**
     * Rebuilds the folders when a downloaded video has been imported. Any exception during the
     * reload is caught and logged, so the receiver never throws.
     */
    class DropboxVideoDownloadingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.a("Done Downloading video from Dropbox & import to DB");
            MLog.a("Start updating the Main UI");
            try {
                reloadFolders();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
