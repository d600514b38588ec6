/*
 * Text and value pair for one dropdown choice, read from a JSON object or built empty and filled
 * by setters. Keys other than "text" and "value" are ignored, and a missing key leaves its field
 * null. A JSONException ends parsing silently, leaving any keys not yet read as null.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Options extends AccelaDataStructure {
    private String text;
    private String value;

    /**
     * Leaves both fields null until the setters are called.
     */
    public Options() {

    }

    public Options(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                switch (key) {
                    case "value": {
                        this.value = jsonObject.getString("value");
                        break;
                    }
                    case "text": {
                        this.text = jsonObject.getString("text");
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
