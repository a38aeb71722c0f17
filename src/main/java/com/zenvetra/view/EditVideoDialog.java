/*
 * Dialog of edit actions on one video: rename, move to a folder, share, delete, slow motion,
 * retrim and split. The video and adapter come from the base class's setVideo, and most actions
 * store the video with LaunchActivity.setSelectedVideo before starting another screen. On API 17
 * and below, the slow motion, retrim and split buttons are shown disabled at the end of the table.
 * Delete asks for confirmation first, then removes the video through the model when one was set
 * and through the adapter otherwise.
 */
package com.zenvetra.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.daldenix.utils.Command;
import com.zenvetra.FolderActivity;
import com.zenvetra.FolderActivity_;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.RetrimActivity;
import com.zenvetra.SplitVideoActivity;
import com.zenvetra.VideoSharingActivity;
import com.zenvetra.utils.VideoUtility;

public class EditVideoDialog extends EditVideoAbstractDialog {

  public static final String DELETE_VIDEO_ALERT = "Are you sure to delete this video?";
  SlowMotionOptionDialog slowMotionDialog;

  private Button rename;
  private Button folder;
  private Button share;
  private Button delete;
  private Button slowMotion;
  private Button retrim;
  private Button split;
  private Button cancel;

  public EditVideoDialog(LaunchActivity activity) {
    super(activity);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_edit_video);

    // As in the report dialog, rename uses gallery_btn and share uses camera_btn.
    rename = (Button) findViewById(R.id.gallery_btn);
    folder = (Button) findViewById(R.id.folder_btn);
    share = (Button) findViewById(R.id.camera_btn);
    delete = (Button) findViewById(R.id.delete_btn);
    slowMotion = (Button) findViewById(R.id.slow_motion_btn);
    retrim = (Button) findViewById(R.id.retrim_btn);
    split = (Button) findViewById(R.id.split_btn);
    cancel = (Button) findViewById(R.id.cancel_btn);

    rename.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
        rename();
      }

    });

    folder.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
        folder();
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
        dismiss();
      }

    });

    setTitle("Edit Video");

    // SDK_INT above 17 enables the three editing actions; retrim and split start their activity
    // before dismissing, unlike the other buttons.
    if (Build.VERSION.SDK_INT > 17) {
      slowMotion.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          dismiss();
          slowMotion();
        }

      });

      retrim.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          retrim();
          dismiss();
        }

      });

      split.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          split();
          dismiss();
        }

      });
    } else {
      // The three buttons are removed and re-added so they move to the end of the table, and the
      // alert text is made to wrap its content with a 30px top margin.
      TableLayout tl = (TableLayout) findViewById(R.id.edit_video_dialog);
      tl.removeView(slowMotion);
      tl.removeView(retrim);
      tl.removeView(split);
      TextView alertTv = (TextView) findViewById(R.id.alert_tv);
      alertTv.getLayoutParams().height = TableLayout.LayoutParams.WRAP_CONTENT;
      ((TableLayout.LayoutParams) alertTv.getLayoutParams()).topMargin = 30;
      slowMotion.setEnabled(false);
      retrim.setEnabled(false);
      split.setEnabled(false);
      tl.addView(slowMotion);
      tl.addView(retrim);
      tl.addView(split);
    }
  }

  public void rename() {
    // Renaming is delegated to the activity's own dialog.
    activity.showRenameDialog(video, adapter);
  }

  public void folder() {
    Intent listIntent = new Intent(activity, FolderActivity_.class);
    // The request code is the same MODE_ADD_TO_FOLDER passed as the mode.
    listIntent.putExtra(FolderActivity.LIST_MODE, FolderActivity.LIST_MODE_RESTRICTED_FOLDER);

    listIntent.putExtra(FolderActivity.MODE, FolderActivity.MODE_ADD_TO_FOLDER);
    // The video is stored in LaunchActivity's static selection before the folder screen starts;
    // the intent carries only the two mode extras.
    LaunchActivity.setSelectedVideo(video);

    activity.startActivityForResult(listIntent, FolderActivity.MODE_ADD_TO_FOLDER);
  }

  public void share() {
    final Intent shareIntent = new Intent(activity, VideoSharingActivity.class);
    LaunchActivity.setSelectedVideo(video);
    activity.startActivity(shareIntent);
  }

  public void unlinkAccount() {
    activity.showUnlinkAccountDialog();
  }

  public void delete() {
    activity.showConfirmDialog(DELETE_VIDEO_ALERT,
      new DeleteVideoConfirmDialogAction());
  }

  public void slowMotion() {
    // The slow motion dialog is created once and reused, with the current video and adapter set
    // before every show.
    if (slowMotionDialog == null)
      slowMotionDialog = new SlowMotionOptionDialog(activity);
    slowMotionDialog.setVideo(video, adapter);
    slowMotionDialog.show();
  }

  public void retrim() {
    Intent intent = new Intent(activity, RetrimActivity.class);
    LaunchActivity.setSelectedVideo(video);
    activity.startActivity(intent);
  }

  public void split() {
    Intent intent = new Intent(activity, SplitVideoActivity.class);
    LaunchActivity.setSelectedVideo(video);
    activity.startActivity(intent);
  }

  class DeleteVideoConfirmDialogAction implements Command {
    @Override
    public void perform() {
      adapter.getCount();

      if (model != null) {
        VideoUtility.deleteVideoFromList(video, model);
      } else {
        VideoUtility.deleteVideo(video, adapter);
      }

      // The list is refreshed after deletion, and the section adapter is asked to update the
      // folder the video belonged to.
      adapter.notifyDataSetChanged();

      LaunchActivity.getSectionAdapter().updateView(video.folder);

      // Dismisses this dialog again after the confirmed delete; the button handler already did so
      // before showing the confirmation.
      dismiss();
    }
  }

}
