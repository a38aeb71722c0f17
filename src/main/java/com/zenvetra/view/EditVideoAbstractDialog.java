/*
 * Base for dialogs that act on one video from a LaunchActivity list, holding the video, its
 * adapter and optionally the VideoList model for subclasses.
 */
package com.zenvetra.view;

import com.zenvetra.LaunchActivity;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoList;
import com.zenvetra.model.VideoListAdapter;

public abstract class EditVideoAbstractDialog extends CusDialog {

  protected VideoData video;
  protected VideoListAdapter adapter;
  protected LaunchActivity activity;
  protected VideoList model;

  public EditVideoAbstractDialog(LaunchActivity activity) {
    super(activity);
    this.activity = activity;
  }

  /**
   * Leaves model as it was, so a model set by an earlier call stays in use.
   */
  public void setVideo(VideoData video, VideoListAdapter adapter) {
    this.video = video;
    this.adapter = adapter;
  }

  public void setVideo(VideoData video, VideoListAdapter adapter, VideoList model) {
    this.video = video;
    this.adapter = adapter;
    this.model = model;
  }
}
