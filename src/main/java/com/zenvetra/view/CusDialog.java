/*
 * Dialog base that locks the host activity's screen orientation while shown and unlocks it after
 * dismiss or cancel, keeping the activity for subclasses to use.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.app.Dialog;

import com.daldenix.utils.GeneralViewUtils;

public class CusDialog extends Dialog {

  protected Activity activity;

  public CusDialog(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  public CusDialog(Activity activity, int theme) {
    super(activity, theme);
    this.activity = activity;
  }

  @Override
  public void show() {
    // The lock is taken before the window appears.
    GeneralViewUtils.lockOrientation(activity);
    super.show();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    GeneralViewUtils.unlockOrientation(activity);
  }

  @Override
  public void cancel() {
    super.cancel();
    GeneralViewUtils.unlockOrientation(activity);
  }
}
