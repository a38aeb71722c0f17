/*
 * Takes a PDF report name for two flows. With no report or adapter set, it prepares a fresh
 * directory under PdfUtility.getPdfsDir for VideoActivity and switches that activity to PDF mode.
 * After setReport, it renames an existing report by copying its PDF and thumbnail into a renamed
 * folder and deleting the old report. In both flows, blank names and names already present in the
 * report output directory bring up an alert and keep the dialog open.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.widget.EditText;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.VideoActivity;
import com.zenvetra.model.Report;
import com.zenvetra.model.ReportListAdapter;
import com.zenvetra.utils.PdfUtility;

import java.io.File;

public class InputReportNameDialog extends InputTextDialog implements InputTextDialog.OkListener{

	private Report report;
	private ReportListAdapter adapter;

	public InputReportNameDialog(Activity context) {
		super(context, "Enter the name for the report");
		listener = this;
	}
	
	public void setReport(Report r, ReportListAdapter a){
		this.report = r; this.adapter = a;
	}
	
	@Override
	public void onClick(CusDialog dialog, EditText edtxt) {
		String name = edtxt.getText().toString();
		// Trimmed before every check, so "  Jump " is tested and used as "Jump", and a name of
		// only spaces counts as empty.
		name = name.trim();
		if (name.isEmpty()){
			GeneralViewUtils.showAlertDialog(activity, "Please enter a name for the PDF Report.").show();
			return;
		}
		
		File ccpDir = new File(PdfUtility.getOutputReportDir());
		// A null listing, such as for a missing directory, skips the duplicate check; otherwise
		// each entry is compared exactly and case-sensitively.
		String [] l = ccpDir.list();
		if (l!= null)
			for (String s : l){
				if(s.equals(name)){
					GeneralViewUtils.showAlertDialog(activity, "PDF Report Name already exists, please enter another name.").show();
					return;
				}
			}
		
		if (report == null || adapter==null){
			VideoActivity a = (VideoActivity) activity;
			a.tempPdfReportDir = PdfUtility.getPdfsDir() + name;
			File pdfDir = new File(a.tempPdfReportDir);
			// File.delete succeeds only for a file or an empty directory; mkdirs then makes sure
			// the directory exists before PDF mode starts.
			if (pdfDir.exists()) pdfDir.delete();
			pdfDir.mkdirs();
			a.toPdfMode();
		}
		else{
			// Only the report's own folder is renamed. For example, "/r/Jump" renamed to "Hop"
			// gives "/r/Hop".
			String newPath = RenameDialog.rename(report.getFilePath(), report.getName(), name);
			File newPathFile = new File(newPath);
			newPathFile.mkdirs();
			// Files inside the new folder take the new name, for example "/r/Hop/Hop.pdf" and
			// "/r/Hop/Hop.jpg".
			String s = newPath + "/" + name;
			VideoAndFileUtils.copyFile(report.getPdfPath(), s+".pdf");
			VideoAndFileUtils.copyFile(report.getThumbPath(), s+".jpg");
			// The old report is deleted only after both copies, so its files are still in place
			// while they are read.
			report.delete();
			report.setFilePath(newPath);
			// Refreshes the list so it shows the report's new path.
			adapter.notifyDataSetChanged();
		}
		dismiss();
	}
}
