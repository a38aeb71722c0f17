package com.zenvetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.DownloadMoreVideoActivity;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.dualview.OverlayVideoActivity;
import com.zenvetra.dualview.SyncVideoActivity;
import com.zenvetra.dualview.UnsyncVideoActivity;
import com.zenvetra.model.FakeVideoData;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoListAdapter;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.singleview.SpeedometerActivity;
import com.zenvetra.view.CusImageButton;

import java.util.ArrayList;

/**
 * Class containing static helper methods for view operations
 */
public class ViewUtility {
    /**
     * Selects how many fields timeDisplayForSecondCount prints: MaxHour always prints HH:MM:SS,
     * MaxMinute drops the hour when it is zero, and MaxSecond also drops the minutes when both are
     * zero.
     */
    public enum MaxTime {MaxHour, MaxMinute, MaxSecond}

    public static final int SPEED_FULL = 0;
    public static final int SPEED_QUARTER = 1;
    public static final int SPEED_SLOW = 2;

    /**
     * These values are zero until prepare() runs, so the getters below are only meaningful after
     * it.
     */
    private static int annotateBarWidth = 0;
    private static int mediaControllerHeight = 0;
    private static int listItemHeight;
    private static int listItemThumbHeight;
    private static int gridItemHeight;
    private static int gridItemWidth;
    private static int gridHorizontalSpacing;
    private static float densityScaleRate;

    public static final int LIST_ITEM_HEIGHT = 61;
    public static final int GRID_ITEM_HEIGHT = 174;

    public static final String RESELECT_VIDEO_MODE_LBL = "Both video clips have a sync point set. Would you like to use Compare or Overlay mode?";

    /**
     * Static method to setup view for the first time, call only right
     * after main launch activity is created
     *
     * @param activity the main launch activity
     */
    public static void prepare(Activity activity) {
        MLog.a("ViewUtility - prepare START");

        Resources res = activity.getResources();
        // controller bar height
        mediaControllerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, res.getDisplayMetrics());

        // get list item height
        int pixelHeight = GeneralViewUtils.isPortrait(activity) ? activity.getWindowManager().getDefaultDisplay().getHeight()
                : activity.getWindowManager().getDefaultDisplay().getWidth();
        // Uses the portrait-height side whatever the current orientation, so rotating does not
        // change the item height. For example, 1920 / 5 = 384, which is then capped to 160.
        listItemHeight = pixelHeight / 5; // by default the height of item is depended on the screen height
        // if large height is too large, we scale down it
        listItemHeight = listItemHeight < 160 ? listItemHeight : 160;
        // 240 dpi gives a rate of 1.0, 480 dpi gives 2.0 and 160 dpi gives about 0.667.
        densityScaleRate = activity.getResources().getDisplayMetrics().densityDpi / 240f;
        // The compound assignment truncates back to int. For example, 160 * 0.667 becomes 106, and
        // 160 * 2.0 becomes 320.
        listItemHeight *= densityScaleRate;
        // The thumbnail is the item height minus the thumbnail margin on both top and bottom.
        listItemThumbHeight = (int) (listItemHeight - 2 * res.getDimension(R.dimen.list_item_thumbnail_margin_left));

        // grid
        gridItemHeight = (int) res.getDimension(R.dimen.grid_item_height);
        gridItemWidth = (int) res.getDimension(R.dimen.grid_item_width);
    }

    /**
     * A tiny method to convert DP to pixels
     *
     * @param dp the DP value
     * @return the pixel value
     */
    public static float fromDpToPix(Resources res, int dp) {
        // The value is truncated to whole pixels before it is widened to float.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * A utility method to convert an int value to a string, with single digit prefixed
     * with a zero
     *
     * @param value the int value
     * @return the string
     */
    private static String timeStringForValue(int value) {
        // Pads only up to two digits; values of 100 or more are printed in full.
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * A utility method to format a second count (int) to hour, minute, second combination
     * Examples:
     * 01:02:03
     * 00:10:55
     * etc
     *
     * @param totalSecond the total second count
     * @return the string contains time display
     */
    public static String timeDisplayForSecondCount(int totalSecond, MaxTime maxTimeDisplay) {
        int totalMinute = totalSecond / 60;
        int totalHour = totalSecond / 3600;
        int second = totalSecond % 60;

        String minuteStr = timeStringForValue(totalMinute % 60);
        String hourStr = timeStringForValue(totalHour);
        String secondStr = timeStringForValue(second);

        StringBuilder builder = new StringBuilder();
        builder.append(minuteStr).append(":").append(secondStr);
        String ret;

        // For example, 45 seconds prints "00:00:45" with MaxHour, "00:45" with MaxMinute and "45"
        // with MaxSecond. 125 seconds prints "02:05" with both MaxMinute and MaxSecond.
        if (maxTimeDisplay == MaxTime.MaxHour) {
            // we always show HH:MM:SS format
            builder.insert(0, ":");
            builder.insert(0, hourStr);
            ret = builder.toString();
        } else if (maxTimeDisplay == MaxTime.MaxMinute) {
            // we only show hour display if totalHour is greater than 0
            if (totalHour != 0) {
                builder.insert(0, ":");
                builder.insert(0, hourStr);
            }
            ret = builder.toString();
        } else {
            if (totalHour != 0) {
                builder.insert(0, ":");
                builder.insert(0, hourStr);
                ret = builder.toString();
            } else {
                if (totalMinute != 0) {
                    ret = builder.toString();
                } else
                    ret = secondStr;
            }
        }
        return ret;
    }

    /**
     * A utility method to format a millisecond count (int) to second, millisecond combination
     * Examples:
     * 01:02.04
     * 10:55.12
     * etc
     *
     * @param totalMillis the total millisecond count
     * @return the string contains time display
     */
    public static String timeStringForMillisecond(int totalMillis) {
        int millis = totalMillis % 1000;
        // Keeps hundredths only, so 234 ms becomes 23.
        millis = millis / 10;
        int totalSecond = totalMillis / 1000;

        String millsStr = timeStringForValue(millis);
        // For example, 65432 ms is 65 s, which prints "01:05", giving "01:05.43". 1234 ms gives
        // "01.23".
        String secondStr = ViewUtility.timeDisplayForSecondCount(totalSecond, ViewUtility.MaxTime.MaxSecond);
        return secondStr + "." + millsStr;
    }

    /**
     * A method to return resource if for speed item
     *
     * @param speed speed value, i.e. ViewUtility.SPEED_FULL ... etc
     * @return resource id, i.e. R.drawable.speed_full
     */
    public static int resourceForSpeed(int speed) {
        int ret;
        switch (speed) {
            case SPEED_FULL:
                ret = R.drawable.speed_full;
                break;
            case SPEED_QUARTER:
                ret = R.drawable.speed_quarter;
                break;
            case SPEED_SLOW:
                ret = R.drawable.speed_slow;
                break;
            // Unknown speed values fall back to the full-speed icon.
            default:
                ret = R.drawable.speed_full;
        }
        return ret;
    }

    /**
     * A method to return the actual speed rate (a float number) from
     * a predefined speed mode
     *
     * @param speed predefined speed mode i.e. ViewUtility.SPEED_FULL
     * @return the rate i.e.. 1.0f
     */
    public static float speedRateForSpeed(int speed) {
        float ret = 1.0f;
        switch (speed) {
            case SPEED_FULL:
                ret = 1.0f;
                break;
            case SPEED_QUARTER:
                ret = 0.25f;
                break;
            case SPEED_SLOW:
                ret = 0.5f;
                break;
            // Unknown speed values play at normal rate; note that SPEED_SLOW is 0.5 and
            // SPEED_QUARTER is 0.25.
            default:
                ret = 1.0f;
                break;
        }
        return ret;
    }

    /**
     * Special prepare method, which can be called only after the layout is on screen
     * It queries the status bar height of the given activity
     *
     * @param activity the calling activity
     */
    public static void secondPrepare(Activity activity) {
        // status bar
        GeneralViewUtils.getStatusBarHeight(activity);
    }

    public static Bitmap getBitmapFromView(View view) {
        // The view must already have a non-zero width and height, because Bitmap.createBitmap
        // throws IllegalArgumentException for zero.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        // Lays the view out using its layout-param sizes, which therefore must be exact pixel
        // values.
        view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
        view.draw(c);
        return b;
    }

    /**
     * Method to setup an AbsListView with a given adapter
     * Creates a click listener on each item view to lauch single or dual video views
     *
     * @param viewGroup   the AbsListView instance
     * @param activity    calling activity
     * @param listAdapter the AbsListAdapter instance (e.g. ListView Adapter)
     * @param fileList    list of video files
     */

    public static void prepareViewGroup(AbsListView viewGroup,
                                        final LaunchActivity activity, final VideoListAdapter listAdapter,
                                        ArrayList<VideoData> fileList) {
        MLog.a("START");
        viewGroup.setAdapter(listAdapter);
        viewGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.a("Video Click START");
                // the item is FakeVideo
                final VideoData video = listAdapter.getItem((int) id);
                if (video instanceof FakeVideoData) {
                    MLog.a("Video Click - To DOWNLOAD MORE");
                    Intent intent = new Intent(activity, DownloadMoreVideoActivity.class);
                    // The REQUEST_* codes tell the caller's result handling which screen
                    // returned, so keep them distinct.
                    activity.startActivityForResult(intent, LaunchActivity.REQUEST_DOWNLOAD_VIDEO);
                } else {
                    // A file that has disappeared triggers a folder reload instead of playback.
                    if (!video.isFileExisted()) {
                        MLog.a("Video Click - File not found");

                        activity.reloadFolders();
                    } else {
                        int videoMode = listAdapter.getVideoMode();

                        // && binds tighter than ||, so MODE_UNSYNC always goes to dual handling. MODE_SYNC
                        // and above go there only when customize mode is off and this video has
                        // a sync point.
                        if ((videoMode >= LaunchActivity.MODE_SYNC) && !listAdapter.isCustomizeModeOn() && video.getSyncPointInt() > 0 || videoMode == LaunchActivity.MODE_UNSYNC) {
                            // DUAL VIDEO MODE
                            clickInDualMode(activity, video, listAdapter, videoMode);
                        } else if (videoMode == LaunchActivity.MODE_SINGLE) {
                            MLog.a("Video Click - Single Mode");
                            // Analytics are sent only for this one app name.
                            if(ResourceUtils.app_name.equals("Tennis Technique Videos")){
                            FlurryLogUtility.logSinglePress(video);}

                            // SINGLE VIDEO MODE
                            Intent intent = new Intent(activity.getBaseContext(), SingleVideoActivity.class);

                            // next, we send mp4 file to the playback activity
                            Uri uri = Uri.parse(video.getPath());
                            intent.setDataAndType(uri, "video/mp4");

                            // Any pending dual selection is dropped so that it does not carry into
                            // single playback.
                            VideoUtility.clearDualVideoList();
                            LaunchActivity.setSelectedVideo(video);
                            activity.startActivityForResult(intent, LaunchActivity.REQUEST_SINGLE_VIEW);
                        } else if (videoMode == LaunchActivity.MODE_CUSTOMISE_REF){
                            MLog.a("Video Click - Customise Reference mode");
                            listAdapter.hiddenClicked(video, parent, (int) id);
                        } else if (videoMode == LaunchActivity.MODE_SPEEDOMETER) { // SPEEDOMETER MODE
                            MLog.a("Video Click - Speedometer Mode");

                            // Speedometer Mode
                            VideoUtility.addDualVideo(video);
                            listAdapter.notifyDataSetChanged();

                            Intent intent = new Intent(activity.getBaseContext(), SpeedometerActivity.class);
                            intent.setDataAndType(Uri.parse(video.getPath()), "video/mp4");
                            LaunchActivity.setSelectedVideo(video);
                            activity.startActivityForResult(intent, LaunchActivity.REQUEST_SPEEDOMETER);
                            // start a delay thread taks
                            new Thread(){
                                @Override
                                public void run(){
                                    // An interrupt only cuts the wait short; the list is still
                                    // cleared.
                                    try { sleep(1000);} catch (InterruptedException e) {};
                                    VideoUtility.clearDualVideoList();
                                }
                            }.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Toggles the selection of a video in dual mode and opens the dual view
     * once two videos are selected
     *
     * @param activity
     * @param video
     */
    public static void clickInDualMode(Activity activity, VideoData video,
                                       VideoListAdapter listAdapter, int videoMode) {
        MLog.a("Video Click - Dual Mode: " + videoMode);
        // Clicking an already selected video unselects it.
        if (!VideoUtility.getDualVideoList().contains(video)) {
            MLog.a("Video Click - Dual Mode - ADD");
            VideoUtility.addDualVideo(video);
        } else {
            MLog.a("Video Click - Dual Mode - REMOVE");
            VideoUtility.removeDualVideo(video);
        }

        listAdapter.notifyDataSetChanged();

        // IF USER SELECTED 2 VIDEOS, open the dual view
        if (VideoUtility.getDualVideoList().size() == 2) {
            MLog.a("Video Click - Dual Mode - ENTER DUAL ACTIVITY");

            ArrayList<VideoData> v = VideoUtility.getDualVideoList();
            /* If both the vides have a sync point set and we are trying to view side by side then ask user 
             * what view mode they wants to use as a side by side view will unsync the videos. 
             */
            if (v.get(0).getSyncPointInt() > 0 && v.get(1).getSyncPointInt() > 0
                    && videoMode == LaunchActivity.MODE_UNSYNC) {
                showReselectVideoModeDialog(activity).show();
            } else {
                moveToDualVideoActivity(activity, videoMode);
            }
        }
    }

    /**
     * A shortcut method to move to the dual video activity
     */
    public static void moveToDualVideoActivity(Activity activity, int dualMode) {

        if(ResourceUtils.app_name.equals("Tennis Technique Videos")){
        FlurryLogUtility.logCompareDualVideo();
    }

        Intent intent = null;
        // Dual screens read their videos from the dual list, so the single selection is reset.
        LaunchActivity.setSelectedVideo(null);

        // Only MODE_UNSYNC, MODE_SYNC and MODE_OVERLAY map to an activity.
        if (dualMode == LaunchActivity.MODE_SYNC) {
            intent = new Intent(activity.getBaseContext(), SyncVideoActivity.class);
        } else if (dualMode == LaunchActivity.MODE_UNSYNC) {
            intent = new Intent(activity.getBaseContext(), UnsyncVideoActivity.class);
        } else if (dualMode == LaunchActivity.MODE_OVERLAY) {
            intent = new Intent(activity.getBaseContext(), OverlayVideoActivity.class);
        }

        activity.startActivityForResult(intent, LaunchActivity.REQUEST_DUAL_VIEW);
    }

    /**
     * Method to build a dialog asking which view mode to use when both
     * selected videos have a sync point
     *
     * @param context the calling activity
     * @return the AlertDialog.Builder instance
     */
    public static AlertDialog.Builder showReselectVideoModeDialog(final Activity context) {
        // Orientation stays locked while the dialog is up; each button handler restores
        // SCREEN_ORIENTATION_SENSOR.
        GeneralViewUtils.lockOrientation(context);

        return new AlertDialog.Builder(context)
                .setMessage(RESELECT_VIDEO_MODE_LBL)
                .setNegativeButton("Compare", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        reselectBtnClicked(dialog, context, 3);
                    }
                })
                .setNeutralButton("Overlay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        reselectBtnClicked(dialog, context, 4);
                    }
                })
                .setPositiveButton("Dual", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        // If the dialog comes from UnsyncVideoActivity, the dual view is already
                        // showing, so Dual only closes the dialog.
                        if (!(context instanceof UnsyncVideoActivity)) {
                            moveToDualVideoActivity(context, 2);
                        }
                    }
                });
    }

    private static void reselectBtnClicked(DialogInterface dialog,final Activity context,final int videoMode) {
        // Inside the unsynced view, that activity finishes and reopens in the chosen mode rather
        // than stacking another activity.
        if (context instanceof UnsyncVideoActivity) {
            if(ResourceUtils.app_name.equals("Tennis Technique Videos")){
            FlurryLogUtility.logCompareDualVideo();}

            UnsyncVideoActivity act = (UnsyncVideoActivity)context;
            act.finishToReselectVideoMode(videoMode);
        } else {
            moveToDualVideoActivity(context, videoMode);
        }

        dialog.dismiss();
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Method to show text label on buttons in bottom buttons layout (table_buttons)
     *
     * @param activity    the calling activity
     * @param textViewRow the row receiving the text labels
     * @param buttonRow   the row holding the buttons
     */
    public static void showBottomBtnText(Activity activity, TableRow textViewRow, TableRow buttonRow) {
        // With no captions, each image button grows 20 px taller to take the space of the text
        // row.
        if (!PropertiesLoader.isBottomBarButtonHasText()) {
            for (int i = 0; i < buttonRow.getChildCount(); i++) {
                View v = buttonRow.getChildAt(i);
                if (v instanceof ImageButton) {
                    v.getLayoutParams().height += 20;
                    ((ImageButton) v).setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        } else {

            // Every child gets an equal share of the screen width, for example 1080 / 5 = 216 px.
            // Non-button children count too. An empty row divides by zero and throws.
            int itemW = activity.getWindowManager().getDefaultDisplay().getWidth() / buttonRow.getChildCount();
            TableRow.LayoutParams tvLp = new TableRow.LayoutParams(itemW, ViewGroup.LayoutParams.WRAP_CONTENT);

            int txtSize = GeneralViewUtils.isTablet(activity) ? 15 : 10;

            for (int i = 0; i < buttonRow.getChildCount(); i++) {
                View v = buttonRow.getChildAt(i);
                if (v instanceof ImageButton) {
                    // Button tags must be Strings; any other type throws ClassCastException.
                    String txt = (String) v.getTag();

                    // A missing tag still adds an empty caption so that each caption stays in the
                    // same column as its button.
                    if (txt == null || txt.isEmpty()) {
                        txt = "";
                    }

                    TextView tv = new TextView(activity);
                    tv.setText(txt);
                    tv.setTextColor(PropertiesLoader.getThemeColor());
                    tv.setMaxLines(1);
                    tv.setTextSize(txtSize);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv.setBackground(null);
                    ((CusImageButton) v).caption = tv;

                    // Captions are added in button order, one for each ImageButton.
                    textViewRow.addView(tv, tvLp);
                }
            }

            if (PropertiesLoader.isBottomBarHasDivider()) {
                GeneralViewUtils.addDividerToBottomBar(activity, textViewRow);
            }
        }
    }

    public static void showBottomBtnText(Activity a, TableLayout bar) {
        // Expects row 0 to hold the buttons and row 1 to receive the captions.
        showBottomBtnText(a, (TableRow) bar.getChildAt(1), (TableRow) bar.getChildAt(0));
    }

    public static int getMediaControllerHeight() {
        return mediaControllerHeight;
    }

    public static int getListItemThumbHeight() {
        return listItemThumbHeight;
    }

    public static int getListItemHeight() {
        return listItemHeight;
    }

    public static int getGridItemHeight() {
        return gridItemHeight;
    }

    public static int getGridItemWidth() {
        return gridItemWidth;
    }

    public static float getDensityScaleRate() {
        return densityScaleRate;
    }

    public static int getStatusBarHeight() {
        return GeneralViewUtils.getStatusBarHeight(null);
    }

    /**
     * Checks the top coordinate of the visible window frame against the status bar height,
     * returning true when they differ by no more than 10 pixels
     */
    public static boolean getTopStatusBarHeight(Activity activity) {
        // check if the status bar height is the same as specified in the system
        Rect visibleRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        int topVisible = visibleRect.top;

        int diff = getStatusBarHeight() - topVisible;
        // Returns true when the visible frame starts within 10 px of the status bar height, or
        // below it. For example, a 63 px bar with top 0 gives false, and with top 63 gives true.
        return diff <= 10;
    }
}
