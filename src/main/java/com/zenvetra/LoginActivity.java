/*
 * Runs the sign-in screen. attemptLogin checks both fields, shows the progress view and starts a
 * UserLoginTask. The task publishes the login result as progress, and the override in attemptLogin
 * either marks the password wrong or returns RESULT_OK and finishes.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvetra.sugarsync.SugarSyncService;

/**
 * SugarSync sign-in screen. Its UserLoginTask also serves the login dialog of the import screen.
 */
public class LoginActivity extends Activity {

	private EditText emailView;
	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		emailView = (EditText) findViewById(R.id.email);
		passwordView = (EditText) findViewById(R.id.password);
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
	}

	private void attemptLogin() {
		String email = emailView.getText().toString();
		String password = passwordView.getText().toString();
		// An empty email is flagged first, so the password error shows only once the email is
		// filled in.
		if (email.isEmpty() || password.isEmpty()) {
			(email.isEmpty() ? emailView : passwordView).setError(getString(R.string.error_field_required));
			return;
		}
		showProgress(true);
		UserLoginTask task = new UserLoginTask() {
			@Override
			protected void onProgressUpdate(String... values) {
				showProgress(false);
				// An empty result means the login failed, and the form is shown again for another
				// try.
				if (values[0].isEmpty())
					passwordView.setError(getString(R.string.error_incorrect_password));
				else {
					setResult(RESULT_OK);
					finish();
				}
			}
		};
		task.setUsername(email);
		task.setPassword(password);
		task.setContext(this);
		task.execute();
	}

	/**
	 * Swaps the form for the status view, or back when show is false.
	 */
	private void showProgress(boolean show) {
		findViewById(R.id.login_status).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.login_form).setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Logs in to SugarSync in the background and publishes the refresh token, which is also stored,
	 * or "" when the login fails.
	 */
	public class UserLoginTask extends AsyncTask<Void, String, Void> {
		private String username;
		private String password;
		private Context context;

		public void setUsername(String username) {
			this.username = username;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		/**
		 * username, password and context must be set before execute, because this reads them. The
		 * result goes through publishProgress rather than onPostExecute, so the caller handles it
		 * by overriding onProgressUpdate.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			publishProgress(new SugarSyncService(context).login(username, password));
			return null;
		}
	}
}
