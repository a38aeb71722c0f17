/*
 * Dialog of actions on one report from a LaunchActivity's list: rename, share, delete or cancel.
 * setReport must supply the report and its list adapter before a button is pressed, since every
 * action reads them at that point; the layout and listeners are built in onCreate. Delete goes
 * through the activity's confirm dialog and, once confirmed, removes the report from storage and
 * from the adapter.
 */
package com.zenvetra.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldenix.utils.Command;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.ReportSharingActivity;
import com.zenvetra.model.Report;
import com.zenvetra.model.ReportListAdapter;
import com.zenvetra.utils.PdfUtility;

public class EditReportDialog extends CusDialog {

  public static final String DELETE_REPORT_ALERT = "Are you sure to delete this report?";

  protected Report report;
  protected ReportListAdapter adapter;

  private Button rename;
  private Button share;
  private Button delete;
  private Button cancel;

  public EditReportDialog(LaunchActivity activity) {
    super(activity);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_edit_report);

    // Rename is bound to the gallery_btn view and share to camera_btn.
    rename = (Button) findViewById(R.id.gallery_btn);
    share = (Button) findViewById(R.id.camera_btn);
    delete = (Button) findViewById(R.id.delete_btn);
    cancel = (Button) findViewById(R.id.cancel_btn);

    rename.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
        rename();
      }

    });

    share.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
        share();
      }

    });

    delete.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
        delete();
      }

    });

    cancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        cancelClicked();
      }

    });

    setTitle("Edit Report");
  }

  public void rename() {
    // Renaming is handed to a separate input dialog that gets the same report and adapter.
    InputReportNameDialog inputDialog = new InputReportNameDialog(activity);
    inputDialog.setReport(report, adapter);
    inputDialog.show();
  }

  public void share() {
	  final Intent shareIntent = new Intent(activity, ReportSharingActivity.class);
	  // The shared path is the output report directory, then the report name as a folder, then the
	  // same name as the file; a report named q1 gives the directory followed by q1/q1.
	  shareIntent.putExtra("reportFilePath", PdfUtility.getOutputReportDir() + report.getName() + "/" + report.getName());
	  activity.startActivity(shareIntent);
  }

  /**
   * The cast holds because the constructor only accepts a LaunchActivity.
   */
  public void delete() {
    ((LaunchActivity)activity).showConfirmDialog(DELETE_REPORT_ALERT,
      new DeleteVideoConfirmDialogAction());
  }


  class DeleteVideoConfirmDialogAction implements Command {
    @Override
    public void perform() {
      report.delete();
      adapter.remove(report);
      // The adapter is notified after removal so the list redraws without the report.
      adapter.notifyDataSetChanged();

      cancelClicked();
    }
  }

  public void cancelClicked() {
    dismiss();
  }

  public void setReport(Report report, ReportListAdapter adapter) {
    this.report = report;
    this.adapter = adapter;
  }

  private void onDeleteVideoConfirm() {
    report.delete();
    adapter.remove(report);
    adapter.notifyDataSetChanged();
    cancelClicked();
  }

}
