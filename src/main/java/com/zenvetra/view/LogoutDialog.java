/*
 * Shows a dialog with one button per linked service. Each button hides the dialog and logs out of
 * that service alone, while cancel dismisses the dialog. logoutAllAccounts skips this dialog and
 * asks for confirmation instead. After confirmation it logs out of every service and clears the
 * stored sync refresh token.
 */
package com.zenvetra.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldenix.utils.Command;
import com.daldenix.utils.FacebookUtility;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.YoutubeUtility;
import com.zenvetra.AbstractDropboxActivity;
import com.zenvetra.R;
import com.zenvetra.sugarsync.SugarSyncService;

public class LogoutDialog extends CusDialog {

	private Button dropbox, facebook, youtube, cancel;

	public LogoutDialog(AbstractDropboxActivity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logout);

		dropbox = (Button) findViewById(R.id.logout_dropbox_btn);
		facebook = (Button) findViewById(R.id.logout_facebook_btn);
		youtube = (Button) findViewById(R.id.logout_youtube_btn);
		cancel = (Button) findViewById(R.id.logout_cancel_btn);

		dropbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// hide only takes the dialog off screen, whereas cancel dismisses it.
				hide();
				dropbox();
			}
		});
		facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
				facebook();
			}
		});
		youtube.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
				youtube();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelClicked();
			}
		});

		setTitle("Share Video");
	}

	public void dropbox() {
		((AbstractDropboxActivity) activity).logoutDropbox();
	}

	public void facebook() {
		FacebookUtility.logout();
	}

	public void youtube() {
		YoutubeUtility.logout();
	}

	public void cancelClicked() {
		this.dismiss();
	}

	/**
	 * Nothing is logged out unless the confirm dialog runs its Command; all four steps then run in
	 * sequence on that tap.
	 */
	public static void logoutAllAccounts(final AbstractDropboxActivity dropboxAct) {
		GeneralViewUtils.showConfirmDialog(dropboxAct,
				"Are you sure to unlink your account from all services?", new Command() {
					@Override
					public void perform() {
						dropboxAct.logoutDropbox();
						FacebookUtility.logout();
						YoutubeUtility.logout();
						new SugarSyncService(dropboxAct).clearRefreshToken(dropboxAct);
					}
				}).show();
	}

}
