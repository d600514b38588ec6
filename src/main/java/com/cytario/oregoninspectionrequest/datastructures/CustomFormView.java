/*
 * Builds an Android form from a CustomMeta definition and a CustomForm holding values. It inflates
 * a titled container, then adds one CustomFieldView for each supported field, tagged with the
 * field id so later passes can find it again. The field type decides which input widget inside the
 * field view is shown and filled. The constructor runs the create pass, and reset,
 * updateCustomFormFromUI and isAllRequiredFieldsValidate then look up those tagged views in the
 * same container. updateCustomFormFromUI copies widget contents back into the form as
 * user-provided values, and isAllRequiredFieldsValidate checks that required inputs are not blank.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import android.content.Context;
import android.text.InputType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.R;

public class CustomFormView extends LinearLayout {

    /**
     * Definition that drives which fields exist, their type, label, required flag and the order
     * they are added in.
     */
    public CustomMeta customMeta;
    /**
     * Container that holds one field view per supported field; it is set during init and searched
     * by tag in every later pass.
     */
    public LinearLayout linearLayoutCustomFromFields;
    /**
     * Source of initial values and target of user entries. Every field id in customMeta needs a
     * matching form field, because the result of getCustomFormFieldByID is used without a null
     * check.
     */
    private CustomForm customForm;
    private Context context;

    /**
     * The fields are assigned before init because init reads customMeta, and the create pass it
     * starts reads customForm and context.
     */
    public CustomFormView(Context context, CustomMeta customMeta, CustomForm customForm) {
        super(context);
        this.customMeta = customMeta;
        this.customForm = customForm;
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout to this view, which is why the
        // findViewById calls below can find the title and container.
        inflate(context, R.layout.row_customform, this);

        TextView textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
        linearLayoutCustomFromFields = (LinearLayout) this.findViewById(R.id.linearLayoutCustomFromFields);

        textViewTitle.setText(customMeta.getDisplayText());
        createOrResetCustomForm(ENUM_CREATE_RESET.CREATE);
    }

    /**
     * Reapplies values from customForm to the existing views without adding views or setting hints
     * again. Because user values take priority, a reset after updateCustomFormFromUI shows the
     * last saved entries and only reverts edits made since then.
     */
    public void reset() {
        createOrResetCustomForm(ENUM_CREATE_RESET.RESET);
    }

    /**
     * Walks the meta fields in list order and, per type, shows and sets up the matching widget on
     * CREATE only, then fills it on both passes. The value chosen is the user-provided value
     * unless it is null, the literal "null" or empty; otherwise the stored value unless it is the
     * literal "null"; otherwise the widget is cleared.
     */
    private void createOrResetCustomForm(ENUM_CREATE_RESET enum_create_reset) {
        for (int i = 0; i < customMeta.getArrayFields().size(); i++) {
            CustomFieldView customFieldView;

            if (enum_create_reset.equals(ENUM_CREATE_RESET.CREATE)) {
                customFieldView = new CustomFieldView(context);
            } else {
                // On RESET the view is found by its field-id tag. Unsupported types were never
                // added, so this lookup gives null for them, but they reach continue before the
                // view is used.
                customFieldView = (CustomFieldView) linearLayoutCustomFromFields.findViewWithTag(customMeta.getArrayFields().get(i).getId());
            }



            CustomFieldMeta customFieldMeta = customMeta.getArrayFields().get(i);
            CustomFormField customFormField = customForm.getCustomFormFieldByID(customFieldMeta.getId());

            // User Provided value always over ride if exist;
            if (customFieldMeta.getFieldType().equals("Text")) {
                if (enum_create_reset.equals(ENUM_CREATE_RESET.CREATE)) {
                    customFieldView.clearableEditText.setVisibility(VISIBLE);
                    if (customFieldMeta.isRequired()) {
                        customFieldView.clearableEditText.setHint("*" + customFieldMeta.getText());
                    } else {
                        customFieldView.clearableEditText.setHint(customFieldMeta.getText());
                    }
                }
                // Example: a user value of "" and a stored value of "12" fail the first test, so
                // "12" is shown; a user value of "7" would be shown instead.
                if (customFormField.getUserProvidedValue() != null && !customFormField.getUserProvidedValue().equals("null") && !customFormField.getUserProvidedValue().equals("")) {
                    customFieldView.clearableEditText.setText(customFormField.getUserProvidedValue());
                } else if (!customFormField.getValue().equals("null")) {
                    customFieldView.clearableEditText.setText(customFormField.getValue());
                } else {
                    customFieldView.clearableEditText.setText("");
                }
            } else if (customFieldMeta.getFieldType().equals("Number")) {
                if (enum_create_reset.equals(ENUM_CREATE_RESET.CREATE)) {
                    customFieldView.clearableEditText.setVisibility(VISIBLE);
                    // Requests a numeric keyboard that also allows a decimal point.
                    customFieldView.clearableEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    if (customFieldMeta.isRequired()) {
                        customFieldView.clearableEditText.setHint("*" + customFieldMeta.getText());
                    } else {
                        customFieldView.clearableEditText.setHint(customFieldMeta.getText());
                    }
                }
                if (customFormField.getUserProvidedValue() != null && !customFormField.getUserProvidedValue().equals("null") && !customFormField.getUserProvidedValue().equals("")) {
                    customFieldView.clearableEditText.setText(customFormField.getUserProvidedValue());
                } else if (!customFormField.getValue().equals("null")) {
                    customFieldView.clearableEditText.setText(customFormField.getValue());
                } else {
                    customFieldView.clearableEditText.setText("");
                }
            } else if (customFieldMeta.getFieldType().equals("TextArea")) {
                if (enum_create_reset.equals(ENUM_CREATE_RESET.CREATE)) {
                    customFieldView.editText.setVisibility(VISIBLE);
                    if (customFieldMeta.isRequired()) {
                        customFieldView.editText.setHint("*" + customFieldMeta.getText());
                    } else {
                        customFieldView.editText.setHint(customFieldMeta.getText());
                    }
                }
                if (customFormField.getUserProvidedValue() != null && !customFormField.getUserProvidedValue().equals("null") && !customFormField.getUserProvidedValue().equals("")) {
                    customFieldView.editText.setText(customFormField.getUserProvidedValue());
                } else if (!customFormField.getValue().equals("null")) {
                    customFieldView.editText.setText(customFormField.getValue());
                } else {
                    customFieldView.editText.setText("");
                }
            } else if (customFieldMeta.getFieldType().equals("CheckBox")) {
                // Unlike the other types, the checkbox visibility and label are set on both
                // passes.
                customFieldView.checkBox.setVisibility(VISIBLE);
                customFieldView.checkBox.setText(customFieldMeta.getText());

                if (customFormField.getUserProvidedValue() != null && !customFormField.getUserProvidedValue().equals("null") && !customFormField.getUserProvidedValue().equals("")) {
                    // Any non-empty user value other than "Y", such as "N", leaves the box
                    // unchecked. A stored value checks it only when it is exactly "Y", so a stored
                    // "null" needs no special case.
                    if (customFormField.getUserProvidedValue().equals("Y")) {
                        customFieldView.checkBox.setChecked(true);
                    }
                    else
                    {
                        customFieldView.checkBox.setChecked(false);
                    }
                } else if (customFormField.getValue().equals("Y")) {
                    customFieldView.checkBox.setChecked(true);
                } else {
                    customFieldView.checkBox.setChecked(false);
                }
            } else if (customFieldMeta.getFieldType().equals("Date")) {
                if (enum_create_reset.equals(ENUM_CREATE_RESET.CREATE)) {
                    customFieldView.clearableEditTextWithDatePicker.setVisibility(VISIBLE);
                    // Passes the yyyy-MM-dd date pattern and a picker title of "Select " plus the
                    // field label.
                    customFieldView.clearableEditTextWithDatePicker.initialize(context, null, "yyyy-MM-dd", "Select " + customFieldMeta.getText());
                    if (customFieldMeta.isRequired()) {
                        customFieldView.clearableEditTextWithDatePicker.setHint("*" + customFieldMeta.getText());
                    } else {
                        customFieldView.clearableEditTextWithDatePicker.setHint(customFieldMeta.getText());
                    }
                }
                if (customFormField.getUserProvidedValue() != null && !customFormField.getUserProvidedValue().equals("null") && !customFormField.getUserProvidedValue().equals("")) {
                    customFieldView.clearableEditTextWithDatePicker.setText(customFormField.getUserProvidedValue());
                } else if (!customFormField.getValue().equals("null")) {
                    customFieldView.clearableEditTextWithDatePicker.setText(customFormField.getValue());
                } else {
                    customFieldView.clearableEditTextWithDatePicker.setText("");
                }
            } else if (customFieldMeta.getFieldType().equals("DropdownList")) {
                if (enum_create_reset.equals(ENUM_CREATE_RESET.CREATE)) {
                    customFieldView.imageViewForclearableEditTextWithDropDown.setVisibility(VISIBLE);
                    customFieldView.clearableEditTextWithDropDown.setVisibility(VISIBLE);
                    // The dropdown choices come from the option strings of the field meta.
                    customFieldView.clearableEditTextWithDropDown.initialize(context, null, customFieldMeta.getArrayOptionsStringList(), "Select " + customFieldMeta.getText());
                    if (customFieldMeta.isRequired()) {
                        customFieldView.clearableEditTextWithDropDown.setHint("*" + customFieldMeta.getText());
                    } else {
                        customFieldView.clearableEditTextWithDropDown.setHint(customFieldMeta.getText());
                    }
                }
                if (customFormField.getUserProvidedValue() != null && !customFormField.getUserProvidedValue().equals("null") && !customFormField.getUserProvidedValue().equals("")) {
                    customFieldView.clearableEditTextWithDropDown.setText(customFormField.getUserProvidedValue());
                } else if (!customFormField.getValue().equals("null")) {
                    customFieldView.clearableEditTextWithDropDown.setText(customFormField.getValue());
                } else {
                    customFieldView.clearableEditTextWithDropDown.setText("");
                }
            } else {
                // Unsupported field types are not shown
                continue;
            }

            // Only the create pass tags and adds the view. The tag must equal the field id,
            // because the lookups in reset, updateCustomFormFromUI and isAllRequiredFieldsValidate
            // rely on it; two fields sharing an id would both resolve to the first view found.
            if (enum_create_reset.equals(ENUM_CREATE_RESET.CREATE)) {
                customFieldView.setTag(customMeta.getArrayFields().get(i).getId());
                linearLayoutCustomFromFields.addView(customFieldView);
            }
        }

    }


    /**
     * Overwrites the user-provided value of each supported field with the current widget contents,
     * and stores "Y" or "N" for checkboxes. An emptied widget stores "", which the loading pass
     * treats as absent, so the stored value reappears on reset. Unsupported types match no branch,
     * so their missing view is never read.
     */
    public void updateCustomFormFromUI() {
        for (int i = 0; i < customMeta.getArrayFields().size(); i++) {
            CustomFieldView customFieldView = (CustomFieldView) linearLayoutCustomFromFields.findViewWithTag(customMeta.getArrayFields().get(i).getId());
            CustomFieldMeta customFieldMeta = customMeta.getArrayFields().get(i);
            if (customFieldMeta.getFieldType().equals("Text") || customFieldMeta.getFieldType().equals("Number")) {
                customForm.getCustomFormFieldByID(customFieldMeta.getId()).setUserProvidedValue(customFieldView.clearableEditText.getText().toString());
            } else if (customFieldMeta.getFieldType().equals("TextArea")) {
                customForm.getCustomFormFieldByID(customFieldMeta.getId()).setUserProvidedValue(customFieldView.editText.getText().toString());
            } else if (customFieldMeta.getFieldType().equals("Date")) {
                String value = customFieldView.clearableEditTextWithDatePicker.getText().toString();
                customForm.getCustomFormFieldByID(customFieldMeta.getId()).setUserProvidedValue(value);
            } else if (customFieldMeta.getFieldType().equals("DropdownList")) {
                customForm.getCustomFormFieldByID(customFieldMeta.getId()).setUserProvidedValue(customFieldView.clearableEditTextWithDropDown.getText().toString());
            } else if (customFieldMeta.getFieldType().equals("CheckBox")) {
                String value = "";
                if (customFieldView.checkBox.isChecked()) {
                    value = "Y";
                } else {
                    value = "N";
                }
                customForm.getCustomFormFieldByID(customFieldMeta.getId()).setUserProvidedValue(value);
            }
        }
    }

    /**
     * Returns false at the first required field whose input trims to nothing; for example, "   "
     * counts as empty. Required checkboxes and unsupported types are never tested, and a meta with
     * no fields returns true.
     */
    public boolean isAllRequiredFieldsValidate() {
        for (int i = 0; i < customMeta.getArrayFields().size(); i++) {
            CustomFieldView customFieldView = (CustomFieldView) linearLayoutCustomFromFields.findViewWithTag(customMeta.getArrayFields().get(i).getId());
            CustomFieldMeta customFieldMeta = customMeta.getArrayFields().get(i);
            if (customFieldMeta.isRequired()) {
                if (customFieldMeta.getFieldType().equals("Text") || customFieldMeta.getFieldType().equals("Number")) {
                    if (customFieldView.clearableEditText.getText().toString().trim().length() == 0) {
                        return false;
                    }
                } else if (customFieldMeta.getFieldType().equals("TextArea")) {
                    if (customFieldView.editText.getText().toString().trim().length() == 0) {
                        return false;
                    }
                } else if (customFieldMeta.getFieldType().equals("Date")) {
                    if (customFieldView.clearableEditTextWithDatePicker.getText().toString().trim().length() == 0) {
                        return false;
                    }
                } else if (customFieldMeta.getFieldType().equals("DropdownList")) {
                    if (customFieldView.clearableEditTextWithDropDown.getText().toString().trim().length() == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Selects whether createOrResetCustomForm builds and adds new views (CREATE) or refills the
     * views already tagged in the container (RESET).
     */
    public enum ENUM_CREATE_RESET {
        CREATE,
        RESET,
    }
}
