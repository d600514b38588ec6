/*
 * Parses one custom form definition from a JSON object into an id, a raw and a display title, a
 * display order and a list of CustomFieldMeta. Keys are handled in whatever order the iterator
 * gives them, and unknown keys are skipped. A JSONException stops the loop silently, leaving any
 * keys not yet read at their defaults. CustomFormView uses the field list and the display title to
 * build its inputs.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import com.cytario.oregoninspectionrequest.Common;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomMeta extends AccelaDataStructure {

    private ArrayList<CustomFieldMeta> arrayFields = new ArrayList<>();
    private String id;
    private String text;
    private int displayOrder;
    private String displayText;

    /**
     * displayText is set only when a "text" key is present; otherwise it stays null.
     */
    public CustomMeta(JSONObject jsonObject) {

        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                switch (key) {
                    case "id": {
                        this.id = jsonObject.getString("id");
                        break;
                    }
                    case "text": {
                        this.text = jsonObject.getString("text");
                        try {
                            // Keeps the text between the first and second "-": "A-Site.cInfo-B"
                            // gives "Site Info".
                            displayText = text.split("-")[1];
                            displayText = displayText.replace(".c", " ");
                            // Example: "A-Part.31-B" keeps "Part.31", which becomes "Part-1".
                            displayText = displayText.replace(".3", "-");
                        } catch (Exception exc) {
                            // With no "-" in the text, index 1 is out of range and the raw text
                            // is shown.
                            displayText = text;
                        }
                        break;
                    }
                    case "displayOrder": {
                        this.displayOrder = jsonObject.getInt("displayOrder");
                        break;
                    }
                    case "fields": {
                        JSONArray fieldsArray = jsonObject.getJSONArray("fields");
                        for (int j = 0; j < fieldsArray.length(); j++) {
                            CustomFieldMeta customFieldMeta = new CustomFieldMeta(fieldsArray.getJSONObject(j));
                            this.arrayFields.add(customFieldMeta);
                        }
                        // The fields are sorted by display order here, so CustomFormView adds them
                        // in that order simply by walking the list.
                        Common.sortCustomFormFieldMetaByDisplayOrder(this.arrayFields, true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Linear search that returns the first field whose id equals ID, or null when there is no
     * match or the list is empty. Each stored field must have a non-null id for the equals call.
     */
    public CustomFieldMeta getCustomFieldMetaByID(String ID) {
        if (arrayFields != null && arrayFields.size() > 0) {
            for (CustomFieldMeta data : arrayFields) {
                if (data.getId().equals(ID)) {
                    return data;
                }
            }
        }
        return null;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Returns the list itself, so changes made by callers alter this definition.
     */
    public ArrayList<CustomFieldMeta> getArrayFields() {
        return arrayFields;
    }

    public void setArrayFields(ArrayList<CustomFieldMeta> arrayFields) {
        this.arrayFields = arrayFields;
    }
}
