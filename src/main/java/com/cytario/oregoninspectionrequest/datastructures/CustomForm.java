/*
 * Holds a custom form as an id plus a list of fields, and turns it back into a flat JSON object.
 * The JSON constructor treats the "id" key as the form id and makes a field from each other key
 * and its string value. getPayload writes the id, then one entry per field.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomForm extends AccelaDataStructure {
	private String id;
	private ArrayList<CustomFormField> arrayCustomFormField;

	/**
	 * Leaves the field list null. In that case getCustomFormFieldByID returns null, and getPayload
	 * stops after writing the id.
	 */
	public CustomForm(String id) {
		this.id = id;
	}

	public CustomForm(JSONObject jsonObjectForCustomForm) {
		arrayCustomFormField = new ArrayList<CustomFormField>();
		Iterator iterator = jsonObjectForCustomForm.keys();

		try {
			while (iterator.hasNext()) {
				String property = (String) iterator.next();

				switch (property) {
					case "id":
						this.id = jsonObjectForCustomForm.getString(property);
						break;

					default:
						// A value that getString rejects throws and stops the loop, keeping only
						// the fields added before it.
						CustomFormField customFormField = new CustomFormField(property, jsonObjectForCustomForm.getString(property));
						arrayCustomFormField.add(customFormField);
						break;
				}
			}
		} catch (JSONException jsonException) {
		}
	}

	public JSONObject getPayload() {
		String theFieldValue;

		JSONObject theJsonObject = new JSONObject();
		CustomFormField theCustomFormField;
		try {
			theJsonObject.put("id", getId());
			for (int i = 0; i < arrayCustomFormField.size(); i++) {
				theCustomFormField = arrayCustomFormField.get(i);
                theFieldValue = theCustomFormField.getUserProvidedValue();
                // A field with no user value is sent as an empty string, so its key still appears
                // in the payload.
                if (theFieldValue == null)
                {
                    theFieldValue = "";
                }

				theJsonObject.put(theCustomFormField.getId(), theFieldValue);
			}
		} catch (Exception e) {
		}

		return theJsonObject;
	}

	public CustomFormField getCustomFormFieldByID(String id)
	{
		if (arrayCustomFormField == null) {
			return null;
		}
		for (int i = 0; i < arrayCustomFormField.size(); i++) {
			// Returns the first match in list order; a null id argument matches nothing.
			if (arrayCustomFormField.get(i).getId().equals(id)) {
				return arrayCustomFormField.get(i);
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public ArrayList<CustomFormField> getArrayCustomFormField() {
		return arrayCustomFormField;
	}

	public void setArrayCustomFormField(ArrayList<CustomFormField> arrayCustomFormField) {
		this.arrayCustomFormField = arrayCustomFormField;
	}
}
