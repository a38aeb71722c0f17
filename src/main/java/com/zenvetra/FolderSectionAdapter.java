/*
 * Builds and manages the stacked folder sections of the launch screen. There is one report section
 * filled from the report output directory, one learn-mode section built from the first
 * FolderSection, and one video section for each remaining FolderSection. Each section is inflated
 * into folderSection with a ViewSwitcher holding a grid and a list. Parallel lists keep views,
 * switchers and header buttons at view index (section index + 1), while video adapters sit at the
 * section index, and updateView, openFolder and the sort handlers rely on that offset. Grid, list
 * and switcher heights are set from item counts rather than measured, and header button labels
 * double as the stored sort or customise state.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.learnmode.LearnModeActivity;
import com.zenvetra.model.FakeVideoData;
import com.zenvetra.model.FolderSection;
import com.zenvetra.model.LearnModeAdapter;
import com.zenvetra.model.Report;
import com.zenvetra.model.ReportListAdapter;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoList;
import com.zenvetra.model.VideoListAdapter;
import com.zenvetra.utils.FlurryLogUtility;
import com.zenvetra.utils.FolderUtility;
import com.zenvetra.utils.PdfUtility;
import com.zenvetra.utils.ResourceUtils;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.view.CusButton;
import com.zenvetra.view.EditReportDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FolderSectionAdapter {

    public static final String CURRENT_SECTION = "currSection";

    public static final String CURRENT_SECTION_ID = "currSectionId";

    /**
     * Selecting this entry in openFolder is ignored: currSection and section visibility stay as
     * they are.
     */
    public static final String SECTION_MY_FOLDERS = "My Folders";

    public static final String SECTION_ALL = "All";

    public static final String SECTION_REPORTS = "Reports";

    public static final String SECTION_FAVOURITE = "Favourite Videos";

    public static final String SECTION_MY_VIDEOS = "My Videos";

    public static final String SECTION_REFERENCE = "Reference Videos";

    public static final String SECTION_LEARN = "Learn Mode";

    /**
     * View index of the last section made visible by openFolderByIndex; the report section is 0,
     * so FolderSection i is index i + 1.
     */
    public int selectedFolderIndex;

    private LaunchActivity act;

    /**
     * sectionViews, switchers and sortBtns share one index: 0 is the report section, 1 the learn
     * section and i + 1 the view for FolderSection i.
     */
    private ArrayList<RelativeLayout> sectionViews;

    private ArrayList<ViewSwitcher> switchers;

    /**
     * Video adapters indexed by section: entry 0 is the learn-mode adapter and entry i belongs to
     * FolderSection i; the report section has none, so these lists are one shorter than switchers.
     */
    private ArrayList<VideoListAdapter> listAdapters;

    private ArrayList<VideoListAdapter> gridAdapters;

    /**
     * One list shared by reportListAdapter and reportGridAdapter, so refilling or sorting it in
     * place and notifying both adapters updates both views.
     */
    private ArrayList<Report> reports;

    private LinearLayout folderSection;

    private ArrayList<FolderSection> sections;

    /**
     * Last name accepted by openFolder, or SECTION_ALL from openAll; null until one of those runs.
     */
    private String currSection;

    private ReportListAdapter reportListAdapter;

    private ReportListAdapter reportGridAdapter;

    /**
     * Set only when loadVideoFolder meets a section named SECTION_MY_VIDEOS; insertNewVideo,
     * insertSlowMotionVideo, presortMyVideoFolder and notifyMyVideoAdapter work on these three
     * fields.
     */
    private VideoList myVideos;

    private VideoListAdapter myVideoListAdapter;

    private VideoListAdapter myVideoGridAdapter;

    private LearnModeAdapter learnListAdapter;

    private LearnModeAdapter learnGridAdapter;

    /**
     * True when sections show their GridView; commonViewLoading reads it to pick the child shown
     * in newly built sections.
     */
    private boolean inGridView = false;

    /**
     * Columns per grid row; calculateViewSize and updateReportSectionView divide item counts by it
     * to get row counts.
     */
    private int gridNumCol;

    private EditReportDialog dialog;

    private ArrayList<Button> sortBtns;
    /**
     * False when the configured sort button image name is not "Default", in which case
     * commonViewLoading resolves that name as a drawable.
     */
    private boolean isDefaultSortBtnImg;

    public FolderSectionAdapter(final LaunchActivity activity, ArrayList<FolderSection> sections, LinearLayout folderSection, int screenWidth) {
        this.act = activity;
        this.sectionViews = new ArrayList<>();
        this.switchers = new ArrayList<>();
        this.listAdapters = new ArrayList<>();
        this.gridAdapters = new ArrayList<>();
        this.reports = new ArrayList<>();
        this.sections = sections;
        this.folderSection = folderSection;
        // Integer division drops leftover width: a 1080 px screen with 300 px items gives 3
        // columns. The screen must be at least one item wide, since later row counts divide by
        // this value.
        this.gridNumCol = screenWidth / ViewUtility.getGridItemWidth();
        this.dialog = new EditReportDialog(activity);
        // Set to grid before loadView so commonViewLoading leaves every switcher on its first
        // child during the initial build.
        inGridView = true;
        sortBtns = new ArrayList<>();
        isDefaultSortBtnImg = PropertiesLoader.getSortVideoBtnImg().equals("Default");
        loadView();
    }

    /**
     * Builds the views in a fixed order: report section first, then the learn section from
     * FolderSection 0, then FolderSection 1 onward. That order produces the index offset used by
     * the parallel lists. Only the container's children are removed here; the field lists are
     * appended to, not reset.
     */
    public void loadView() {
        MLog.a("START");
        folderSection.removeAllViews();
        loadReportFolder();
        loadLearnFolder();
        for (int i = 1; i < getCount(); i++) {
            loadVideoFolder(i);
        }
    }

    private void loadReportFolder() {
        MLog.a("START");
        // File.list returns null when the directory is missing or unreadable, which leaves the
        // section empty. Each entry name is appended straight to the directory string to form the
        // Report path.
        String[] l = new File(PdfUtility.getOutputReportDir()).list();
        if (l != null) {
            for (String s : l) {
                reports.add(new Report(PdfUtility.getOutputReportDir() + s));
            }
        }
        MLog.a("Report Count: " + reports.size());

        // Both adapters wrap the same reports list and differ only in item layout.
        reportListAdapter = new ReportListAdapter(act, this, R.layout.list_item, reports);
        reportGridAdapter = new ReportListAdapter(act, this, R.layout.grid_item, reports);
        RelativeLayout view = new RelativeLayout(act);
        View.inflate(act, R.layout.activity_main_folder_section_layout, view);
        final Button sortBtn = (Button) view.findViewById(R.id.sort_btn);
        final ViewSwitcher switcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        TextView name = (TextView) view.findViewById(R.id.folder_lbl);
        name.setTextColor(Color.BLACK);
        // The sort button is hidden and disabled when there are no reports to sort.
        enableSortBtn(sortBtn, !reports.isEmpty());
        listView.setAdapter(reportListAdapter);
        gridView.setAdapter(reportGridAdapter);
        // Passes the report count so grid and list heights are set before the view is added.
        commonViewLoading(view, name, switcher, listView, gridView,
                sortBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortReportClicked(
                                sortBtn,
                                reports,
                                reportListAdapter,
                                reportGridAdapter);
                    }
                }, R.color.black, SECTION_REPORTS, reports.size());
        // One listener serves both views because it reads the Report from whichever AdapterView
        // was clicked.
        ReportAdapterListener ral = new ReportAdapterListener();
        listView.setOnItemClickListener(ral);
        gridView.setOnItemClickListener(ral);
        folderSection.addView(view);
    }

    /**
     * Builds view index 1 from FolderSection 0, with a hidden header button and no sort listener.
     */
    private void loadLearnFolder() {
        MLog.a("START");
        final FolderSection section = getItem(0);
        learnListAdapter = new LearnModeAdapter(act, R.layout.list_item, section.list);
        learnGridAdapter = new LearnModeAdapter(act, R.layout.grid_item, section.list);
        RelativeLayout view = new RelativeLayout(act);
        View.inflate(act, R.layout.activity_main_folder_section_layout, view);
        final Button sortBtn = (Button) view.findViewById(R.id.sort_btn);
        final ViewSwitcher switcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        TextView nameTv = (TextView) view.findViewById(R.id.folder_lbl);
        nameTv.setTextColor(Color.BLACK);
        sortBtn.setVisibility(View.GONE);
        listView.setAdapter(learnListAdapter);
        gridView.setAdapter(learnGridAdapter);
        // Passes null for the button so commonViewLoading neither styles nor registers it. The
        // button is then added to sortBtns by hand to keep index 1 aligned with switchers.
        commonViewLoading(view, nameTv, switcher, listView, gridView, null, null, 0, SECTION_LEARN, section.list.size());
        sortBtns.add(sortBtn);
        // Stored at adapter index 0, so setAdapterVideoMode and notifyAdapters reach the
        // learn-mode adapters like any video adapter.
        listAdapters.add(learnListAdapter);
        gridAdapters.add(learnGridAdapter);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.a("Learn Click");

                final Intent intent = new Intent(FolderSectionAdapter.this.act, LearnModeActivity.class);
                // Uses the row id, not the position, as the index into section.list.
                final VideoData videoData = section.list.get((int) id);
                // The chosen video is handed to LearnModeActivity through static state on
                // LaunchActivity, set before the activity starts.
                LaunchActivity.setSelectedVideo(videoData);
                FolderSectionAdapter.this.act.startActivity(intent);

                // The skill is logged via FlurryLogUtility only for one specific app name.
                if (ResourceUtils.app_name.equals("Tennis Technique Videos")) {
                    FlurryLogUtility.logLearnSkill(videoData);
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemClickListener(itemClickListener);
        folderSection.addView(view);
    }

    /**
     * Builds the view for FolderSection position, called for 1 onward, using either
     * reference-folder or ordinary setup. A null section is only logged and adds no view, adapters
     * or button, which shifts every later index.
     */
    public void loadVideoFolder(int position) {
        MLog.a("START");
        final FolderSection section = getItem(position);
        if (section == null) {
            MLog.a("loadVideoFolder NULL - " + position);
        } else {
            RelativeLayout view = new RelativeLayout(act);
            View.inflate(act, R.layout.activity_main_folder_section_layout, view);
            final CusButton sortBtn = (CusButton) view.findViewById(R.id.sort_btn);
            final ViewSwitcher switcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
            ListView listView = (ListView) view.findViewById(R.id.list_view);
            GridView gridView = (GridView) view.findViewById(R.id.grid_view);
            TextView nameTv = (TextView) view.findViewById(R.id.folder_lbl);

            // Stays black unless the folder is a customisable reference folder, where the button
            // is restyled as a customise button.
            int sortBtnColorId = R.color.black;
            final VideoListAdapter listAdapter = new VideoListAdapter(act, R.layout.list_item, section.list);
            final VideoListAdapter gridAdapter = new VideoListAdapter(act, R.layout.grid_item, section.list);
            View.OnClickListener sortBtnListener = null;

            // Reference folders are recognised by position against the section count;
            // getReferenceFolderFromProperties maps the same position into the configured list.
            if (FolderUtility.isReferenceFolderInArray(getCount(), position)) {
                if (PropertiesLoader.isCanDownloadMore()) {
                    // Appends one FakeVideoData placeholder at the end, only to a non-empty list
                    // and only if the last item is not already one, so building the view again
                    // does not add a second.
                    if (section.list.size() > 0 && !(section.list.get(section.list.size() - 1) instanceof FakeVideoData)) {
                        section.list.add(new FakeVideoData());
                    }
                }
                section.list.updateVisibleItems();

                PropertiesLoader.ReferenceFolder tmpRefFolder = getReferenceFolderFromProperties(position);

                View leadColor = view.findViewById(R.id.folder_color);

                nameTv.setTextColor(tmpRefFolder.getTitleColor());
                leadColor.setBackgroundColor(tmpRefFolder.getTitleColor());

                // Customisable reference folders reuse the header button as the customise toggle,
                // and both adapters keep it as headerButton.
                if (tmpRefFolder.isCustomizable()) {
                    section.list.customisableFolder = true;

                    sortBtnColorId = R.color.clear;
                    sortBtn.setBorderColor(Color.RED);

                    sortBtn.setText(ResourceUtils.getHeader_btn_customise_reference_video());
                    sortBtn.setTextColor(Color.BLACK);
                    sortBtnListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customiseReferenceVideosClicked(sortBtn, section.list, listAdapter, gridAdapter, switcher, listView, gridView);
                        }
                    };

                    listAdapter.headerButton = sortBtn;
                    gridAdapter.headerButton = sortBtn;
                }

                // Non-customisable reference folders get no listener and a hidden, disabled
                // button, whatever their size.
                enableSortBtn(sortBtn, tmpRefFolder.isCustomizable());
            } else {
                // Ordinary folders offer sorting only when they hold videos.
                enableSortBtn(sortBtn, !section.list.isEmpty());
                nameTv.setTextColor(Color.BLACK);
                sortBtnListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortVideoClicked(sortBtn, section.list, listAdapter, gridAdapter);
                    }
                };
            }

            listAdapters.add(listAdapter);
            gridAdapters.add(gridAdapter);

            // Sized from the grid adapter's count rather than section.list.size(), because the
            // adapter's count is what the views display.
            commonViewLoading(view, nameTv, switcher, listView, gridView,
                    sortBtn, sortBtnListener, sortBtnColorId,
                    section.header, gridAdapter.getCount());

            MLog.a("Header: " + section.header + " - Item Count: " + gridAdapter.getCount());

            ViewUtility.prepareViewGroup(listView, act, listAdapter, section.list);
            ViewUtility.prepareViewGroup(gridView, act, gridAdapter, section.list);
            // Only a section named exactly SECTION_MY_VIDEOS is captured; if several match, the
            // last one loaded wins.
            if (section.name.equals(SECTION_MY_VIDEOS)) {
                myVideos = section.list;
                myVideoListAdapter = listAdapter;
                myVideoGridAdapter = gridAdapter;
            }
            folderSection.addView(view);
        }
    }

    /**
     * Shared setup for every section. It styles and registers the header button, sets the title
     * and optional background, and records the view and switcher at the next index. It then sizes
     * the grid and list, and shows the list child when list mode is active.
     */
    private void commonViewLoading(RelativeLayout view,
                                   TextView name,
                                   ViewSwitcher switcher,
                                   ListView listView,
                                   GridView gridView,
                                   Button sortBtn,
                                   View.OnClickListener sortBtnListener,
                                   int sortBtnColorId,
                                   String header,
                                   int itemCount) {
        if (sortBtn != null) {
            // A configured image name other than "Default" is looked up as a drawable id in this
            // app's package at runtime.
            if (!isDefaultSortBtnImg) {
                sortBtn.setBackgroundResource(act.getResources().getIdentifier(PropertiesLoader.getSortVideoBtnImg()
                        , "drawable"
                        , act.getApplicationContext().getPackageName()));
            }
            sortBtn.setOnClickListener(sortBtnListener);

            if (sortBtn instanceof CusButton) {
                ((CusButton) sortBtn).setUpColorId(sortBtnColorId);
            }

            // Registration order here fixes each button's index in sortBtns, which must line up
            // with switchers.
            sortBtns.add(sortBtn);
        }

        name.setText(header);

        // Zero means no section background colour is configured.
        if (PropertiesLoader.getSectionHeaderBackgroundColor() != 0) {
            view.setBackgroundColor(PropertiesLoader.getSectionHeaderBackgroundColor());
        }

        sectionViews.add(view);
        switchers.add(switcher);

        gridView.setNumColumns(gridNumCol);
        calculateViewSize(switcher, listView, gridView, itemCount);
        // The switcher is assumed to start on the grid, so showNext moves it to the list.
        if (!inGridView) { // inGridView on init
            switcher.showNext();
            // GridView has no height, ListView has the height
            // wrap_content is needed
            switcher.getLayoutParams().height = switcher.getCurrentView().getLayoutParams().height;
        }
    }

    /**
     * Toggles customise mode for one reference folder. The button label is the only stored state:
     * the customise label enters MODE_CUSTOMISE_REF, any other label returns to MODE_SINGLE.
     */
    public void customiseReferenceVideosClicked(Button cusRefBtn,
                                                VideoList list,
                                                VideoListAdapter listAdapter,
                                                VideoListAdapter gridAdapter,
                                                ViewSwitcher viewSwitcher,
                                                ListView listView,
                                                GridView gridView) {
        // The button text tells whether customise mode is entered or left
        int mode;
        if (cusRefBtn.getText().toString().equals(ResourceUtils.getHeader_btn_customise_reference_video())) {
            mode = LaunchActivity.MODE_CUSTOMISE_REF;
        } else {
            mode = LaunchActivity.MODE_SINGLE;
        }

        // Counts are read before and after the mode change because the grid adapter's count can
        // change with the mode; the views are resized only when it did.
        int oldVisibleSize = gridAdapter.getCount();

        if (mode == LaunchActivity.MODE_CUSTOMISE_REF) {
            // The activity is forced into single mode before this folder enters customise mode.
            act.forceToSingleMode();
        }

        listAdapter.setVideoMode(mode);
        gridAdapter.setVideoMode(mode);

        // The label follows the adapter's actual state, not the requested mode.
        if (gridAdapter.isCustomizeModeOn()) {
            cusRefBtn.setText(ResourceUtils.getHeader_btn_customise_finish());
        } else {
            cusRefBtn.setText(ResourceUtils.getHeader_btn_customise_reference_video());
            // The folder's visible items are recomputed when customise mode ends.
            list.updateVisibleItems();
        }

        int newVisibleSize = gridAdapter.getCount();
        if (oldVisibleSize != newVisibleSize) {
            calculateViewSize(viewSwitcher, listView, gridView, newVisibleSize);
        }
    }

    /**
     * The label names the order the next click applies. A click on the sort-by-name label sorts by
     * name and relabels to sort-by-date, and the reverse, so after each click the label shows the
     * opposite of the current order.
     */
    public void sortVideoClicked(Button sortBtn, List<VideoData> list, VideoListAdapter listAdapter, VideoListAdapter gridAdapter) {
        if (sortBtn.getText().toString().equals(ResourceUtils.getHeader_btn_sort_by_name())) {
            VideoUtility.sortByName(list, listAdapter, gridAdapter);
            sortBtn.setText(ResourceUtils.getHeader_btn_sort_by_date());
        } else {
            VideoUtility.sortByDate(list, listAdapter, gridAdapter);
            sortBtn.setText(ResourceUtils.getHeader_btn_sort_by_name());
        }
    }

    /**
     * Same label scheme as sortVideoClicked, but the test is on the sort-by-date label; any other
     * label sorts by name.
     */
    public void sortReportClicked(Button sortBtn, List<Report> list, ReportListAdapter listAdapter, ReportListAdapter gridAdapter) {
        if (sortBtn.getText().toString().equals(ResourceUtils.getHeader_btn_sort_by_date())) {
            sortReportByDate(list, listAdapter, gridAdapter);
            sortBtn.setText(ResourceUtils.getHeader_btn_sort_by_name());
        } else {
            sortReportByName(list, listAdapter, gridAdapter);
            sortBtn.setText(ResourceUtils.getHeader_btn_sort_by_date());
        }
    }

    /**
     * Orders reports by the last-modified time of their PDF path, oldest first, and a null on
     * either side compares as equal. File.lastModified returns 0 for a missing file, so such
     * reports sort before all others.
     */
    public static class DateComparator implements Comparator<Report> {
        @Override
        public int compare(Report lhs, Report rhs) {
            int i = 0;
            if (lhs != null && rhs != null) {
                File lf = new File(lhs.getPdfPath());
                File rf = new File(rhs.getPdfPath());
                if (lf.lastModified() > rf.lastModified())
                    i = 1;
                else if (lf.lastModified() < rf.lastModified())
                    i = -1;
            }
            return i;
        }
    }

    /**
     * Sorts the shared list in place; adapters are notified only if both are non-null, so passing
     * null just reorders the list.
     */
    public void sortReportByDate(List<Report> list, ReportListAdapter listAdapter, ReportListAdapter gridAdapter) {
        Collections.sort(list, new DateComparator());
        if (listAdapter != null && gridAdapter != null) {
            listAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Case-sensitive String.compareTo on names, so "B" sorts before "a"; a null report or name
     * throws NullPointerException.
     */
    public static class NameComparator implements Comparator<Report> {
        @Override
        public int compare(Report lhs, Report rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    public void sortReportByName(List<Report> list, ReportListAdapter listAdapter, ReportListAdapter gridAdapter) {
        Collections.sort(list, new NameComparator());
        if (listAdapter != null && gridAdapter != null) {
            listAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the section views from the container and empties the adapter lists; sectionViews,
     * switchers, sortBtns and reports keep their entries.
     */
    public void clear() {
        folderSection.removeAllViews();
        listAdapters.clear();
        gridAdapters.clear();
    }

    /**
     * Delegates to VideoUtility with the My Videos list and adapters captured by loadVideoFolder,
     * so the new video lands in that section.
     */
    public VideoData insertNewVideo(Activity activity,
                                    boolean isRefVideo,
                                    String filePath,
                                    String videoName,
                                    boolean needMoving,
                                    int rotation) {
        return VideoUtility.insertNewVideo(activity
                , isRefVideo
                , filePath
                , videoName
                , myVideos
                , myVideoListAdapter
                , myVideoGridAdapter
                , needMoving
                , rotation);
    }

    /**
     * Appends to every section whose name equals video.folder, without notifying adapters or
     * resizing; updateView or notifyAdapter is needed afterwards to refresh the views.
     */
    public void insertNewVideo(VideoData video) {
        for (FolderSection fs : sections) {
            if (fs.name.equals(video.folder)) {
                fs.list.add(video);
            }
        }
    }

    /**
     * Same routing as insertNewVideo: the video goes into the captured My Videos section.
     */
    public void insertSlowMotionVideo(Activity activity,
                                      boolean isRefVideo,
                                      String filePath,
                                      boolean needMoving,
                                      int rotation) {
        VideoUtility.insertSlowMotionVideo(activity
                , isRefVideo
                , filePath
                , myVideos
                , myVideoListAdapter
                , myVideoGridAdapter
                , needMoving
                , rotation);
    }

    /**
     * Linear search returning the first section index with that name, or -1 when none matches;
     * this is a section index, one less than the view index.
     */
    public int findVideoFolder(String folder) {
        int i = -1;
        int n = getCount();
        for (int x = 0; x < n; x++) {
            FolderSection s = getItem(x);
            if (s.name.equals(folder)) {
                i = x;
                break;
            }
        }
        return i;
    }

    /**
     * Returns the section index, or -1 with no change when the name is unknown.
     */
    public int updateView(String folder) {
        int i = findVideoFolder(folder);
        updateView(i);
        return i;
    }

    /**
     * Refreshes one section after its list changed. For section index i it reads switchers and
     * sortBtns at i + 1 and adapters at i; FolderSection 2, for example, uses switchers.get(3) and
     * gridAdapters.get(2). A value of -1 does nothing.
     */
    public int updateView(int i) {
        if (i != -1) {
            FolderSection s = getItem(i);
            // My Videos is re-sorted into the order its label records before its height is
            // recomputed.
            if (s.name.equals(SECTION_MY_VIDEOS)) {
                presortMyVideoFolder(sortBtns.get(i + 1));
            }
            final ViewSwitcher vs = switchers.get(i + 1);
            calculateViewSize(vs, i);
            // Button rules match loadVideoFolder: customisable reference folders keep the
            // customise button, and other folders show sort only when non-empty.
            if (FolderUtility.isReferenceFolderInArray(getCount(), i)) {
                PropertiesLoader.ReferenceFolder tmpRefFolder = getReferenceFolderFromProperties(i);
                enableSortBtn(sortBtns.get(i + 1), tmpRefFolder.isCustomizable());
            } else {
                enableSortBtn(sortBtns.get(i + 1), !s.list.isEmpty());
            }

            notifyAdapter(i);
        }
        return i;
    }

    /**
     * index is a section index for the adapter, while vs must be the matching switcher at index +
     * 1.
     */
    public void calculateViewSize(ViewSwitcher vs, int index) {
        calculateViewSize(vs,
                (ListView) vs.findViewById(R.id.list_view),
                (GridView) vs.findViewById(R.id.grid_view),
                getGridAdapter(index).getCount());
    }

    /**
     * Grid rows are the ceiling of count / gridNumCol: 7 items at 3 columns gives 2 rows plus 1
     * for the remainder, so 3. The list gets one row per item, each item height plus the integer
     * part of the density scale rate. The switcher then takes the height of whichever child it
     * currently shows.
     */
    public void calculateViewSize(ViewSwitcher vs, ListView listView, GridView gridView, int count) {
        int numRow = count / gridNumCol;
        if (count % gridNumCol != 0) {
            numRow++;
        }

        float f = act.getResources().getDisplayMetrics().densityDpi / 240.0F;
        float f1 = act.getResources().getDisplayMetrics().densityDpi;

        gridView.getLayoutParams().height = ViewUtility.getGridItemHeight() * numRow;
        listView.getLayoutParams().height = (ViewUtility.getListItemHeight() + (int) ViewUtility.getDensityScaleRate()) * count;
        vs.getLayoutParams().height = vs.getCurrentView().getLayoutParams().height;
    }

    /**
     * Re-applies the current order without touching the label. A sort-by-name label means the last
     * sort was by date (see sortVideoClicked), so it sorts by date again; otherwise it sorts by
     * name.
     */
    public void presortMyVideoFolder(Button sortBtn) {
        if (sortBtn.getText().toString().equals(ResourceUtils.getHeader_btn_sort_by_name())) {
            VideoUtility.sortByDate(myVideos, myVideoListAdapter, myVideoGridAdapter);
        } else {
            VideoUtility.sortByName(myVideos, myVideoListAdapter, myVideoGridAdapter);
        }
    }

    /**
     * Flips every switcher to its other child without changing inGridView. Only a positive
     * switcher height is updated; zero or the negative MATCH_PARENT and WRAP_CONTENT values are
     * left alone.
     */
    public void switchView() {
        for (ViewSwitcher vs : switchers) {
            vs.showNext();
            if (vs.getLayoutParams().height > 0) {
                vs.getLayoutParams().height = vs.getCurrentView().getLayoutParams().height;
            }
        }
    }

    /**
     * Moves only switchers currently showing a GridView, so a second call does not flip them back.
     */
    public void toListView() {
        inGridView = false;
        for (ViewSwitcher vs : switchers) {
            if (vs.getCurrentView() instanceof GridView) {
                vs.showNext();
                if (vs.getLayoutParams().height > 0) {
                    vs.getLayoutParams().height = vs.getCurrentView().getLayoutParams().height;
                }
            }
            MLog.a("TO LIST VIEW 1 - " + vs.getCurrentView().getLayoutParams().height);
            MLog.a("TO LIST VIEW 2 - " + vs.getCurrentView().getHeight());
        }
    }

    public void toGridView() {
        inGridView = true;
        for (ViewSwitcher vs : switchers) {
            if (vs.getCurrentView() instanceof ListView) {
                vs.showNext();
                if (vs.getLayoutParams().height > 0) {
                    vs.getLayoutParams().height = vs.getCurrentView().getLayoutParams().height;
                }
            }
        }
    }

    /**
     * Shows every section, report section included. selectedFolderIndex is reset to -1, but each
     * openFolderByIndex overwrites it, so it ends at the last view index unless there are no
     * switchers.
     */
    public void openAll() {
        currSection = SECTION_ALL;
        selectedFolderIndex = -1;
        for (int i = 0; i < switchers.size(); i++) {
            openFolderByIndex(i);
        }
    }

    /**
     * Shows the sections for one menu entry; null and SECTION_MY_FOLDERS are ignored without
     * touching currSection.
     */
    public void openFolder(String folder) {
        MLog.a("FOLDER ADAPTER - " + folder);
        if (folder != null && !folder.equals(FolderSectionAdapter.SECTION_MY_FOLDERS)) {
            currSection = folder;
            if (folder.equals(SECTION_ALL)) {
                openAll();
            } else if (folder.equals(SECTION_REPORTS)) {
                openReportFolder();
            } else {
                closeReportFolder();
                // Reference folders are the last N sections, where N is the configured reference
                // folder count. Walking view indexes down from the end opens the first N and
                // closes the rest down to 1. With views 0 to 5 and 2 reference folders, 5 and 4
                // open, 3 to 1 close, and 0 was closed above.
                if (folder.equals(SECTION_REFERENCE)) {
                    int i = switchers.size() - 1;
                    int x = 1;
                    while (i > 0) {
                        if (x <= PropertiesLoader.getReferenceFolders().size()) {
                            openFolderByIndex(i);
                        } else {
                            closeFolderByIndex(i);
                        }
                        i--;
                        x++;
                    }
                } else {
                    // Any other name opens only the views whose section has that name; view i
                    // shows FolderSection i - 1, and null sections are skipped.
                    for (int i = 1; i < switchers.size(); i++) {
                        FolderSection section = getItem(i - 1);
                        if (section != null) {
                            if (!section.name.equals(folder)) {
                                closeFolderByIndex(i);
                            } else {
                                openFolderByIndex(i);
                            }
                        }
                    }
                    MLog.a("FOLDER ADAPTER DONE - " + folder);
                }
            }
        }
    }

    /**
     * Shows only the report section and hides views 1 onward.
     */
    public void openReportFolder() {
        openFolderByIndex(0);
        for (int i = 1; i < switchers.size(); i++) {
            closeFolderByIndex(i);
        }
    }

    public void closeReportFolder() {
        closeFolderByIndex(0);
    }

    /**
     * Takes a view index, where 0 is the report section.
     */
    private void openFolderByIndex(int i) {
        selectedFolderIndex = i;
        sectionViews.get(i).setVisibility(View.VISIBLE);
    }

    private void closeFolderByIndex(int i) {
        sectionViews.get(i).setVisibility(View.GONE);
    }

    /**
     * Applies the mode to every list and grid adapter, learn-mode ones included; the report
     * adapters are not in these lists.
     */
    public void setAdapterVideoMode(int mode) {
        MLog.a("FolderSectionAdapter - setAdapterVideoMode TO " + mode);
        MLog.a("FolderSectionAdapter - setAdapterVideoMode LIST VIEW");
        for (VideoListAdapter adapter : listAdapters) {
            adapter.setVideoMode(mode);
        }
        MLog.a("FolderSectionAdapter - setAdapterVideoMode GRID VIEW");
        for (VideoListAdapter adapter : gridAdapters) {
            adapter.setVideoMode(mode);
        }
    }

    public void notifyAdapters() {
        for (VideoListAdapter adapter : listAdapters) {
            adapter.notifyDataSetChanged();
        }
        for (VideoListAdapter adapter : gridAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes a section index; only listAdapters is bounds-checked, so gridAdapters must have the
     * same size.
     */
    public void notifyAdapter(int i) {
        if (i >= 0 && i < listAdapters.size()) {
            listAdapters.get(i).notifyDataSetChanged();
            gridAdapters.get(i).notifyDataSetChanged();
        }
    }

    /**
     * Needs a loaded My Videos section; without one these fields are null.
     */
    public void notifyMyVideoAdapter() {
        myVideoListAdapter.notifyDataSetChanged();
        myVideoGridAdapter.notifyDataSetChanged();
    }

    public void notifyReportAdapter() {
        reportListAdapter.notifyDataSetChanged();
        reportGridAdapter.notifyDataSetChanged();
    }

    /**
     * Expects video.folder to name a loaded section, since -1 would go straight to getItem.
     * List.remove(Object) drops the first equal element, and updateView notifies the same adapters
     * again after resizing.
     */
    public void updateVideoAdapter(VideoData video) {
        int i = findVideoFolder(video.folder);
        getItem(i).list.remove(video);
        notifyAdapter(i);
        updateView(i);
    }

    /**
     * Refills the shared reports list in place from the directory listing, so both report adapters
     * show the new entries once notified. The report section is then hidden unless the current
     * entry is Reports or All, or none is set.
     */
    public void updateReportSection() {
        reports.clear();
        File ccpDir = new File(PdfUtility.getOutputReportDir());
        String[] l = ccpDir.list();
        if (l != null) {
            for (String s : l) {
                reports.add(new Report(PdfUtility.getOutputReportDir() + s));
            }

        }
        notifyReportAdapter();
        updateReportSectionView();
        if (currSection != null && !currSection.equals(SECTION_REPORTS) && !currSection.equals(SECTION_ALL))
            closeReportFolder();
    }

    /**
     * Sizes switcher 0 with the same ceiling row count as calculateViewSize, but the list height
     * is item height times count with no density term; requestLayout applies the new heights.
     */
    public void updateReportSectionView() {
        int count = reports.size(), numRow = count / gridNumCol;
        if (count % gridNumCol != 0) {
            numRow++;
        }
        ViewSwitcher vs = switchers.get(0);
        ((GridView) vs.findViewById(R.id.grid_view)).getLayoutParams().height = ViewUtility.getGridItemHeight() * numRow;
        ((ListView) vs.findViewById(R.id.list_view)).getLayoutParams().height = ViewUtility.getListItemHeight() * count;
        vs.getLayoutParams().height = vs.getCurrentView().getLayoutParams().height;
        vs.requestLayout();

        // Index 0 of sortBtns is the report sort button.
        enableSortBtn(sortBtns.get(0), count > 0);
    }

    public boolean isInGridView() {
        return inGridView;
    }

    /**
     * Labels of all header buttons in sortBtns order, in the form setCurrSortModes expects.
     */
    public ArrayList<String> getAllCurrSortModes() {
        ArrayList<String> s = new ArrayList<>();
        for (Button b : sortBtns) {
            s.add(b.getText().toString());
        }
        return s;
    }

    /**
     * Restores saved labels by clicking each button whose label differs, which runs its listener
     * once and flips its label together with the sort order or customise mode. sortModes needs at
     * least as many entries as sortBtns, in the same order.
     */
    public void setCurrSortModes(ArrayList<String> sortModes) {
        for (int i = 0; i < sortBtns.size(); i++) {
            Button b = sortBtns.get(i);
            if (!b.getText().toString().equals(sortModes.get(i))) {
                b.performClick();
            }
        }
    }

    /**
     * Alpha 0 hides a disabled button while it keeps its place in the layout.
     */
    public void enableSortBtn(Button sortBtn, boolean enabled) {
        sortBtn.setEnabled(enabled);
        sortBtn.setAlpha(enabled ? 1.f : 0.f);
    }

    ////////////////////////////////////
    // Getter
    ////////////////////////////////////
    public PropertiesLoader.ReferenceFolder getReferenceFolderFromProperties(int position) {
        // Maps a section position onto the configured reference folders, which are the last
        // entries of sections. With 6 sections and 2 reference folders, position 4 gives offset 2
        // - (6 - 4) = 0 and position 5 gives 1. A position before that range gives a negative
        // offset, and get throws.
        int sectionCount = getCount();
        int referenceFolderCount = PropertiesLoader.getReferenceFolders().size();
        int offset = referenceFolderCount - (sectionCount - position);
        return PropertiesLoader.getReferenceFolders().get(offset);
    }

    /**
     * Throws NullPointerException when no section has that name, since getItem then returns null.
     */
    public VideoData getVideoData(String folder, int index) {
        FolderSection folderSection = getItem(folder);
        return folderSection.list.get(index);
    }

    /**
     * First section with that name, or null when none matches.
     */
    public FolderSection getItem(String folder) {
        FolderSection section = null;
        for (FolderSection fs : sections) {
            if (fs.name.equals(folder)) {
                section = fs;
                break;
            }
        }
        return section;
    }

    public FolderSection getItem(int pos) {
        return sections.get(pos);
    }

    /**
     * Number of FolderSections, one less than the number of section views because of the report
     * section.
     */
    public int getCount() {
        return sections.size();
    }

    ////////////////////////////////////
    // Setter
    ////////////////////////////////////
    public void setInGridView(boolean inGridView) {
        // Changes only the flag, which affects sections built afterwards by commonViewLoading; no
        // switcher moves.
        this.inGridView = inGridView;
    }

    /**
     * Takes a section index, as notifyAdapter does.
     */
    public VideoListAdapter getListAdapter(int i) {
        return listAdapters.get(i);
    }

    public VideoListAdapter getGridAdapter(int i) {
        return gridAdapters.get(i);
    }

    public VideoList getMyVideos() {
        return myVideos;
    }

    public String getCurrSection() {
        return currSection;
    }

    public EditReportDialog getEditReportDialog() {
        return dialog;
    }

    /**
     * Opens the clicked report in PdfViewActivity. The path is rebuilt from the report name as
     * directory + name + "/" + name + ".pdf" rather than read from the Report, and is passed under
     * the HtmlFileReport key.
     */
    class ReportAdapterListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String reportName = ((Report) parent.getItemAtPosition(position)).getName();
            String reportFilePath = PdfUtility.getOutputReportDir() + reportName + "/" + reportName + ".pdf";

            MLog.a("Click - Report Name: " + reportName);

            Intent intent = new Intent(FolderSectionAdapter.this.act, PdfViewActivity.class);
            intent.putExtra("HtmlFileReport", reportFilePath);
            intent.putExtra("REPORT_NAME", reportName);

            FolderSectionAdapter.this.act.startActivity(intent);
        }
    }
}
