/*
 * Robolectric tests for the text substitutions tab of the customize screen and its
 * TextSubstitutionDetailActivity_ editor. fill types the text and its replacement and then saves,
 * and the tests use it to add, change and delete one substitution, to check that a blank
 * replacement is refused, and to check that a replacement made of digits is kept as typed.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.widget.EditText;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity_;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextSubstitutionsTabTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Both fields are set before save is chosen, so every call is one complete save attempt.
	 */
	private static void fill(TextSubstitutionEditActivity editor, String text, String substitution) {
		((EditText) editor.findViewById(R.id.txtText)).setText(text);
		((EditText) editor.findViewById(R.id.txtSubstitution)).setText(substitution);
		Ui.menu(editor, R.id.optMenuSave);
	}

	@Test
	public void aSubstitutionIsAddedEditedAndDeletedThroughTheTabAndItsEditor() throws Exception {
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		Ui.tab(customize, 4, 0);
		Ui.menu(customize, R.id.optMenuAdd);
		fill(Ui.next(customize, TextSubstitutionDetailActivity_.class), "mom", "mother");

		ListFragment tab = Ui.tab(customize, 4, 1);
		// Row 0 is the only substitution, so opening it must show the replacement saved just
		// before.
		TextSubstitutionDetailActivity_ editor = Ui.open(customize, tab.getListView(), 0, TextSubstitutionDetailActivity_.class);
		assertEquals("mother", ((EditText) editor.findViewById(R.id.txtSubstitution)).getText().toString());
		fill(editor, "mom", "mum");
		// Name and substitution are joined so one assertion checks that the edit changed the
		// existing row's replacement to "mum".
		assertEquals("mom=mum", Ui.stored(TextSubstitutionsContract.getContentUri(context), "name") + "="
				+ Ui.stored(TextSubstitutionsContract.getContentUri(context), "substitution"));

		editor = Ui.open(customize, tab.getListView(), 0, TextSubstitutionDetailActivity_.class);
		Ui.delete(editor);
		Ui.tab(customize, 4, 0);
	}

	@Test
	public void aBlankReplacementIsRefused() throws Exception {
		TextSubstitutionDetailActivity_ editor = Robolectric.setupActivity(TextSubstitutionDetailActivity_.class);
		// A replacement of a single space counts as blank, so whitespace is trimmed before the
		// check.
		fill(editor, "mom", " ");

		assertTrue(!editor.isFinishing());
		assertEquals(context.getString(R.string.error_customize_substitution_replace_required), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplacementOfDigitsKeepsItsLeadingZeros() throws Exception {
		// Stored as a number, "007" would lose its leading zeros; the value must come back exactly
		// as typed.
		fill(Robolectric.setupActivity(TextSubstitutionDetailActivity_.class), "bond", "007");

		assertEquals("007", Ui.stored(TextSubstitutionsContract.getContentUri(context), "substitution"));
	}
}
