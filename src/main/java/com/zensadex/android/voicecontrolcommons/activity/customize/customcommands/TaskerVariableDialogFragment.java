/*
 * Dialog for creating or editing one Tasker variable of a custom command, held in variable as a
 * CommandReply. onCreateDialog inflates the form, caches its four views and calls populateForm,
 * which fills the spinner with data types and copies any existing variable into the fields. The OK
 * button is rebound when the dialog is shown, so validateAndSave runs first. A valid form is
 * written into the CommandReply and passed to the hosting CustomCommandEditActivity2 through
 * saveVariable.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.parser.provider.alias.AppEntry;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TaskerVariableDialogFragment extends android.support.v4.app.DialogFragment {
		
	protected EditText nameField;

	protected EditText messageField;

	protected Spinner typeSpinner;
	
	protected CheckBox mandatoryBox;
	
	/**
	 * Null while creating a new variable; TaskerVariableFragment sets it from the arguments or
	 * saved state in onCreate.
	 */
	protected CommandReply variable = null;

	/**
	 * Fills the type spinner and wires the listeners; it must run after the views are looked up in
	 * onCreateDialog, since it uses all four fields.
	 */
	private void populateForm() {
		List<AppEntry> variables = ActionUtils.loadDataTypes(getActivity());
		List<VariableItem> items = new LinkedList<VariableItem>();
		
		for (AppEntry v : variables) {
			// Entries with a blank package name are left out of the spinner.
			if (VoiceTextUtils.isBlank(v.packageName)) continue;
			
			if (v.resolved) {
				// multi-value types are offered both as they are and converted to a single value
				VariableItem item = new VariableItem();
				// For example, a resolved entry produces two spinner rows: one with toSingle false
				// and one with toSingle true, both pointing at the same AppEntry.
				item.label = getString(R.string.type_multi, v.packageName);
				item.variable = v;
				item.toSingle = false;
				items.add(item);
								
				item = new VariableItem();
				item.label = getString(R.string.type_multi_to_single, v.packageName);
				item.variable = v;
				item.toSingle = true;
				items.add(item);				
			} else {
				VariableItem item = new VariableItem();
				item.label = v.packageName;
				item.variable = v;
				item.toSingle = false;
				items.add(item);								
			}
		}
		
        // Rows are sorted by their label text, ignoring case.
        Collections.sort(items, new VariableNameComparator(this));		
		
		VariableTypeAdapter adapter = new VariableTypeAdapter(this, items);
		
		typeSpinner.setAdapter(adapter);
		nameField.addTextChangedListener(new NameTextWatcher(this));
		mandatoryBox.setOnCheckedChangeListener(new MessageToggleListener(this));
		
		if (variable != null) {
			nameField.setText(variable.text);
			
			// The spinner row is found by matching both the AppEntry label and toSingle against
			// the stored label and selected flag; if nothing matches, the spinner keeps its
			// default row.
			for (VariableItem item : items) {
				if (variable.label.equals(item.variable.label) && variable.selected == item.toSingle) {
					typeSpinner.setSelection(items.indexOf(item));
					break;
				}
			}
			
			// The message field's enabled state is also set directly, because setChecked calls the
			// listener only when the checked state actually changes.
			mandatoryBox.setChecked(variable.enabled);
			messageField.setEnabled(variable.enabled);
			messageField.setText(variable.value);
		} 
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) { 
        View view = getActivity().getLayoutInflater().inflate(R.layout.commons_customize_commands_details_tasker_variable, null);
        mandatoryBox = (CheckBox) view.findViewById(R.id.chkMandatory);
        typeSpinner = (Spinner) view.findViewById(R.id.spnType);
        nameField = (EditText) view.findViewById(R.id.txtName);
        messageField = (EditText) view.findViewById(R.id.txtRequestMessage);
        // With setCancelable(false), only the two buttons close the dialog; the OK button's null
        // listener is replaced in DialogShowListener.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.title_customize_command_variable_edit)
        .setCancelable(false)
        .setView(view)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
        populateForm();
        AlertDialog result = alertDialog.create();
        // The show listener is attached to the created dialog because its positive button only
        // exists once the dialog is shown.
        result.setOnShowListener(new DialogShowListener(this, result));
        return result;
    }
	
	protected final boolean validateAndSave() {
		boolean valid = true;
		// The checks run in the order name, type, then message, and only the first failure is
		// reported: with a toast, and with focus for the text fields.
		if (VoiceTextUtils.isBlank(nameField.getText().toString())) {
			Toast.makeText(
					getActivity(), 
					R.string.error_customize_command_tasker_var_name_required, 
					Toast.LENGTH_LONG)
			.show();
			nameField.requestFocus();
			valid = false;
		} else if (typeSpinner.getSelectedItem() == null) {
			Toast.makeText(
					getActivity(), 
					R.string.error_customize_command_tasker_var_type_required, 
					Toast.LENGTH_LONG)
			.show();
			valid = false;
		} else if (mandatoryBox.isChecked() && VoiceTextUtils.isBlank(messageField.getText().toString())) {
			Toast.makeText(
					getActivity(), 
					R.string.error_customize_command_tasker_var_req_message_required, 
					Toast.LENGTH_LONG)
			.show();
			messageField.requestFocus();
			valid = false;
		}
		
		if (valid) {
			// A new CommandReply is created when adding a variable; when editing, the same object
			// is updated in place.
			if (variable == null) {
				variable = new CommandReply();
			} 
			
			variable.text = nameField.getText().toString();
			variable.label = ((VariableItem) typeSpinner.getSelectedItem()).variable.label;
			variable.selected = ((VariableItem) typeSpinner.getSelectedItem()).toSingle;
			variable.enabled = mandatoryBox.isChecked();
			// The request message is kept only for mandatory variables; otherwise value is set to
			// null.
			if (variable.enabled) {
				variable.value = messageField.getText().toString();
			} else {
				variable.value = null;
			}

			((CustomCommandEditActivity2) getActivity()).saveVariable(variable);
		}
		
		return valid;
	}
}
