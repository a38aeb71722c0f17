/*
 * Edits the app-wide recording settings, which are kept as static fields of SettingUtility. Each
 * switch and the alpha slider writes its field the moment it changes. The delay and watermark text
 * are only read back in onDestroy, just before all settings are saved to preferences. The done
 * button simply finishes the activity, which leads to that save.
 */
package com.zenvetra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import com.daldenix.utils.MLog;
import com.daldenix.utils.SettingUtility;

public class SettingActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private Switch recordWarning;
	private Switch btnSound;
	private Switch timingBar;
	private Switch mirrorVideo;
	private Switch recordInHD;
	private SeekBar alphaBar;
	private EditText recordDelay;
	private EditText recordWatermark;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getWindow().setBackgroundDrawable(null);

		/*
		 * Match the components
		 */
		recordWarning = (Switch) findViewById(R.id.record_warning_btn);
		btnSound = (Switch) findViewById(R.id.btn_sound_btn);
		timingBar = (Switch) findViewById(R.id.timing_bar_btn);
		mirrorVideo = (Switch) findViewById(R.id.mirror_video_btn);
		recordInHD = (Switch) findViewById(R.id.record_in_hd_btn);
		alphaBar = (SeekBar) findViewById(R.id.alpha_bar);
		recordDelay = (EditText) findViewById(R.id.record_delay_edt);
		recordWatermark = (EditText) findViewById(R.id.record_watermark_edt);

		/*
		 * Set up the listener
		 */
		recordWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtility.recordWarningOn = isChecked;
			}
		});

		btnSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtility.buttonSoundOn = isChecked;
			}
		});

		timingBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtility.timingBarToBottom = isChecked;
			}
		});

		mirrorVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtility.mirrorVideo = isChecked;
			}
		});

		recordInHD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtility.recordInHD = isChecked;
			}
		});

		// The listener is this activity, so the setProgress call below also reaches
		// onProgressChanged and stores the same alpha.
		alphaBar.setOnSeekBarChangeListener(this);

		/*
		 * Load the current settings
		 */
		recordWarning.setChecked(SettingUtility.recordWarningOn);
		// Listeners are already attached above, so any callback these setChecked calls set off
		// writes back the value just read.
		btnSound.setChecked(SettingUtility.buttonSoundOn);
		timingBar.setChecked(SettingUtility.timingBarToBottom);
		mirrorVideo.setChecked(SettingUtility.mirrorVideo);
		recordInHD.setChecked(SettingUtility.recordInHD);
		alphaBar.setProgress(SettingUtility.alpha);
		recordWatermark.setText(SettingUtility.recordWatermark);
		// Concatenating the empty string turns the delay integer into a String for setText.
		recordDelay.setText(SettingUtility.recordDelay + "");

		// Hide the keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onDestroy() {

		try {
			// Text that is not a whole number, including an empty field, throws and is ignored,
			// leaving the previous delay in place.
			int newDelay = Integer.parseInt(recordDelay.getText().toString());
			SettingUtility.recordDelay = newDelay;
		} catch (Exception ex) {
		}

		// The watermark is stored exactly as typed.
		SettingUtility.recordWatermark = recordWatermark.getText().toString();

		MLog.a("setOnEditorActionListener - " + SettingUtility.recordWatermark);

		// This persists every field, including those the listeners already changed, after the two
		// text values are copied in.
		SettingUtility.saveSettingPrefs();

		super.onDestroy();
	}

	public void doneClicked(View v) {
		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is stored as the alpha value both for user drags and for the setProgress call
		// made in onCreate.
		SettingUtility.alpha = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
