/*
 * Offers a choice between a PDF and a video report for the given VideoActivity, building its
 * content and listeners in the constructor so it can be shown at once. Each action button
 * dismisses first, which releases the orientation lock taken by CusDialog, and then calls the
 * matching method on the activity.
 */
package com.zenvetra.view;

import android.view.View;
import android.widget.Button;

import com.zenvetra.R;
import com.zenvetra.VideoActivity;
import com.zenvetra.dualview.OverlayVideoActivity;

public class CreateReportOptionDialog extends CusDialog {

  private VideoActivity act;

  public CreateReportOptionDialog(VideoActivity activity) {
    super(activity);

    setContentView(R.layout.dialog_create_report_option);

    final Button pdfReportBtn = (Button) findViewById(R.id.pdf_report_btn);
    final Button videoReportBtn = (Button) findViewById(R.id.video_report_btn);
    final Button cancelBtn = (Button) findViewById(R.id.cancel_btn);

    act = activity;

    pdfReportBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
        act.createPdfReport();
      }

    });

    // An OverlayVideoActivity gets no video report option: the button is taken out of the layout
    // with GONE and never gets a listener.
    if (act instanceof OverlayVideoActivity) {
      videoReportBtn.setVisibility(View.GONE);
    } else {
      videoReportBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          dismiss();
          act.createVideoReport();
        }

      });
    }

    cancelBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
      }

    });

    setTitle("Select an option");
  }
}
