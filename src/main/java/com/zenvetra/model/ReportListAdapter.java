/*
 * Shows Report entries in either a ListView or a GridView, choosing the setup by the parent's
 * type. Each row shows the report's folder name and thumbnail, and list rows also show the
 * folder's last-modified time. Tapping a row's arrow opens the section adapter's edit dialog for
 * that report, and removing a report asks the section adapter to refresh its report section.
 */
package com.zenvetra.model;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetra.FolderSectionAdapter;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.utils.ViewUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReportListAdapter extends ArrayAdapter<Report> {
    private LaunchActivity      act;
    private int                 viewResourceId;
    private FolderSectionAdapter sectionAdapter;
    /**
     * Starts at 1; setVideoMode stores a new value and redraws the list.
     */
    private int videoMode;

    public ReportListAdapter(LaunchActivity activity, FolderSectionAdapter sectionAdapter, int viewResourceId,
                             ArrayList<Report> objects) {
        super(activity, viewResourceId, objects);

        this.viewResourceId = viewResourceId;
        this.sectionAdapter = sectionAdapter;
        this.videoMode = 1;
        act = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Report report = getItem(position);
        boolean firstTime = false;
        RelativeLayout view = null;
        // Recorded so the one-time thumbnail sizing below runs only for newly built rows, not
        // recycled ones.
        firstTime = convertView == null;

        if (firstTime) { // the view has not been created yet so create it now
            view = new RelativeLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(viewResourceId, view, true);
        } else {
            view = (RelativeLayout) convertView;
        }

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        TextView name = (TextView) view.findViewById(R.id.video_title);
        ImageView selectImg = (ImageView) view.findViewById(R.id.select);

        // The thumbnail view is shared for both list and grid mode
        // In list mode it is sized as a square by ViewUtility when first created
        if (parent instanceof ListView) {
            selectImg.setImageResource(R.drawable.blue_arrow);
            // Listeners are set on every bind because recycled rows would otherwise still point at
            // the report they showed before.
            selectImg.setOnClickListener(new BlueArrowListener(report, this));

            TextView date = (TextView) view.findViewById(R.id.list_video_date);
            // File.lastModified returns 0 when the folder is missing, which formats as the epoch
            // date in local time.
            Date d = new Date(new File(report.getFilePath()).lastModified());
            // "HH" is the 24-hour field, so 13:05 shows as 13:05.
            date.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(d));

            if (firstTime) {
                thumbnail.getLayoutParams().height = ViewUtility.getListItemThumbHeight();
                thumbnail.getLayoutParams().width = ViewUtility.getListItemThumbHeight();
            }
        }
        else if (parent instanceof GridView) {
            ImageView blueArrow = (ImageView) view.findViewById(R.id.grid_blue_arrow);
            blueArrow.setOnClickListener(new BlueArrowListener(report, this));

            // The grid layout has its own arrow, so the select image is collapsed to zero height
            // and made fully transparent.
            selectImg.getLayoutParams().height = 0;
            selectImg.setAlpha(0);
        }

        name.setText(report.getName());
        // The URI is parsed from the derived thumbnail path, the JPEG named after the folder
        // inside it.
        thumbnail.setImageURI(Uri.parse(report.getThumbPath()));

        return view;
    }

    /**
     * Besides removing the item, the section adapter is told to update its report section to
     * reflect the shorter list.
     */
    @Override
    public void remove(Report object) {
        super.remove(object);
        sectionAdapter.updateReportSectionView();
    }

    public int getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(int mode) {
        videoMode = mode;

        // refresh this list, so that the views are changed
        this.notifyDataSetChanged();
    }

    /**
     * Captures the report and adapter so the shared edit dialog knows which entry it edits and
     * which adapter holds it.
     */
    class BlueArrowListener implements View.OnClickListener {
        private Report report;
        private ReportListAdapter adapter;

        public BlueArrowListener(Report item, ReportListAdapter adapter) {
            this.report = item;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            sectionAdapter.getEditReportDialog().setReport(report, adapter);
            sectionAdapter.getEditReportDialog().show();
        }
    }
}
