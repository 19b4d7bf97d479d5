package com.zensadex.android.voicecontrolcommons.activity.customize;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizeActivityTest {

	@Test
	public void contactAliasesTabShowsTheProvidersRowsThroughItsLoader() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("name", "mum");
		values.put("contact_lookup_key", "lookup-1");
		context.getContentResolver().insert(AliasesContract.getAliasesUri(context), values);

		CustomizeActivity activity = Robolectric.setupActivity(CustomizeActivity_.class);
		ListView list = Ui.tab(activity, 2, 1).getListView();

		assertEquals(1, list.getCount());
		Cursor row = (Cursor) list.getAdapter().getItem(0);
		assertEquals("mum", row.getString(row.getColumnIndex("name")));
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("mum", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
	}
}
