package com.evernote.client.oauth.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Part of the Evernote SDK stand-in (see {@link EvernoteSession}): the sign-in screen. Evernote's
 * sign-in server can't be had here, so the account is local: the user names it and is signed in on
 * the phone. Going back leaves the result canceled.
 */
public class EvernoteOAuthActivity extends Activity implements View.OnClickListener {

	private EditText username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		username = new EditText(this);
		username.setId(android.R.id.edit);
		username.setHint("Evernote user name");
		layout.addView(username);
		Button signIn = new Button(this);
		signIn.setId(android.R.id.button1);
		signIn.setText("Sign in");
		signIn.setOnClickListener(this);
		layout.addView(signIn);
		setContentView(layout);
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View view) {
		String name = username.getText().toString().trim();
		if (name.length() == 0) {
			username.setError("Evernote user name");
			return;
		}
		LocalStore.signIn(this, name);
		setResult(RESULT_OK);
		finish();
	}
}
