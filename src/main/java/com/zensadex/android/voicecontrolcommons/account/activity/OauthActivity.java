/*
 * Fills a list with the names of the phone's Google accounts. A tap rewrites the shared
 * "emailPrefs" store for OAuth2 with the tapped name, reports RESULT_OK to the caller and
 * finishes.
 */
package com.zensadex.android.voicecontrolcommons.account.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.MailAuthType;

/**
 * Lists the phone's Google accounts; the one tapped becomes the Gmail (OAuth2) sender, whose token
 * the mail action asks for when it sends.
 */
public class OauthActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++)
			names[i] = accounts[i].name;
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SharedPreferences.Editor edit = getSharedPreferences("emailPrefs", MODE_PRIVATE).edit();
		// Clearing first drops keys that an earlier SMTP setup left, such as PASSWORD, so only the
		// two entries below remain.
		edit.clear();
		edit.putString("AUTH_TYPE", MailAuthType.OAUTH2.name());
		// The adapter holds the names array, so the item at the tapped position is that account's
		// name string.
		edit.putString("USERNAME", (String) getListAdapter().getItem(position));
		AndroidUtils.applyEditor(edit);
		setResult(RESULT_OK);
		finish();
	}
}
