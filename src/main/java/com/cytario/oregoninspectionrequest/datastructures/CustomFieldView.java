/*
 * A row view for one custom form field. It inflates the row layout into itself and keeps public
 * handles to six input widgets, so other code can reach them directly; all six start hidden.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytario.oregoninspectionrequest.ClearableEditText;
import com.cytario.oregoninspectionrequest.ClearableEditTextWithDatePicker;
import com.cytario.oregoninspectionrequest.ClearableEditTextWithDropDown;
import com.cytario.oregoninspectionrequest.R;

public class CustomFieldView extends LinearLayout {

	public ImageView imageViewForclearableEditTextWithDropDown;
	public ClearableEditTextWithDropDown clearableEditTextWithDropDown;
	public ClearableEditTextWithDatePicker clearableEditTextWithDatePicker;
	public ClearableEditText clearableEditText;
	public EditText editText;
	public CheckBox checkBox;

	public CustomFieldView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this view as the root attaches the layout's views to this LinearLayout,
		// which is why the findViewById calls below can find them.
		inflate(context, R.layout.row_customform_field, this);

		imageViewForclearableEditTextWithDropDown = (ImageView) findViewById(R.id.imageViewForclearableEditTextWithDropDown);
		clearableEditTextWithDropDown = (ClearableEditTextWithDropDown) findViewById(R.id.clearableEditTextWithDropDown);
		clearableEditTextWithDatePicker = (ClearableEditTextWithDatePicker) findViewById(R.id.clearableEditTextWithDatePicker);
		clearableEditText = (ClearableEditText) findViewById(R.id.clearableEditText);
		editText = (EditText) findViewById(R.id.editText);
		checkBox = (CheckBox) findViewById(R.id.checkBox);

		// Every widget starts hidden, so the row shows nothing until code makes one visible. Each
		// id must exist in the layout; otherwise findViewById returns null and these calls throw.
		imageViewForclearableEditTextWithDropDown.setVisibility(GONE);
		clearableEditTextWithDropDown.setVisibility(GONE);
		clearableEditTextWithDatePicker.setVisibility(GONE);
		clearableEditText.setVisibility(GONE);
		editText.setVisibility(GONE);
		checkBox.setVisibility(GONE);
	}
}
