package com.zensadex.android.voicecontrolcommons.account.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.MailAuthType;

/**
 * Entry of the SMTP user name and password. With the CHANGE_PASSWORD extra the stored user name
 * stays and only the password is entered.
 */
public class SmtpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commons_smtp_account);
		if (getIntent().getBooleanExtra("CHANGE_PASSWORD", false)) {
			EditText username = (EditText) findViewById(R.id.edtSmtpUsername);
			username.setText(getSharedPreferences("emailPrefs", MODE_PRIVATE).getString("USERNAME", null));
			username.setEnabled(false);
		}
	}

	/**
	 * Stores the account, replacing any other, and closes the screen.
	 */
	public void handleSaveClick(View clickedView) {
		String username = ((EditText) findViewById(R.id.edtSmtpUsername)).getText().toString().trim();
		SharedPreferences.Editor edit = getSharedPreferences("emailPrefs", MODE_PRIVATE).edit();
		edit.clear();
		edit.putString("AUTH_TYPE", MailAuthType.SMTP.name());
		edit.putString("USERNAME", username);
		edit.putString("PASSWORD", ((EditText) findViewById(R.id.edtSmtpPassword)).getText().toString());
		AndroidUtils.applyEditor(edit);
		setResult(RESULT_OK);
		finish();
	}
}
