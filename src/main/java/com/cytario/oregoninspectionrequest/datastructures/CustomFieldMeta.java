/*
 * Builds a field description from one JSON object by walking its keys and copying the known ones
 * into fields, turning each entry of an options array into an Options object.
 * getArrayOptionsStringList then reduces those options to a list of their texts, in the order they
 * arrived.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata of one custom form field, parsed key by key from one entry of a form's "fields".
 * Unknown keys are ignored and missing keys leave the defaults.
 */
public class CustomFieldMeta extends AccelaDataStructure {

    private String id = "";
    private String text = "";
    private String fieldType = "";
    /**
     * Stays false when "isRequired" is missing.
     */
    private boolean required;
    /**
     * Stays 0 when "displayOrder" is missing.
     */
    private int displayOrder;
    /**
     * Only ever grows. A missing "options" key leaves it empty, and one that fails partway leaves
     * it partly filled.
     */
    private ArrayList<Options> arrayOptions = new ArrayList<>();
    private static final long serialVersionUID = 1L;

    public CustomFieldMeta(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        // One try covers the whole walk. The first JSONException stops it, so keys not yet visited
        // keep their defaults and any options already added stay.
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                switch (key) {
                    case "id": {
                        // getString also turns a number or boolean into its text.
                        this.id = jsonObject.getString(key);
                        break;
                    }
                    case "text": {
                        this.text = jsonObject.getString(key);
                        break;
                    }
                    case "fieldType": {
                        this.fieldType = jsonObject.getString(key);
                        break;
                    }
                    case "isRequired": {
                        // Only the exact string "Y" marks the field as required.
                        this.required = jsonObject.getString(key).equals("Y");
                        break;
                    }
                    case "displayOrder": {
                        // getInt accepts a number or a numeric string and drops any fraction. A
                        // non-numeric value throws and ends the walk.
                        this.displayOrder = jsonObject.getInt(key);
                        break;
                    }
                    case "options": {
                        JSONArray optionsArray = jsonObject.getJSONArray(key);
                        for (int j = 0; j < optionsArray.length(); j++) {
                            this.arrayOptions.add(new Options(optionsArray.getJSONObject(j)));
                        }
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
     * The texts of the drop-down options, in JSON order.
     */
    public ArrayList<String> getArrayOptionsStringList() {
        // A new list is built on each call, so changes to it do not touch the stored options.
        ArrayList<String> arrayOptionsStringList = new ArrayList<>();
        for (Options options : arrayOptions) {
            arrayOptionsStringList.add(options.getText());
        }
        return arrayOptionsStringList;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getFieldType() {
        return fieldType;
    }

    public boolean isRequired() {
        return required;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
