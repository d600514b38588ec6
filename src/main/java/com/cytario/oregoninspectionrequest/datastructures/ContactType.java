/*
 * Holds a value/text pair read from a JSON object, copying only the "value" and "text" keys and
 * ignoring all others.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactType implements Cloneable, Serializable {
    private String value = "";
    private String text = "";

    /**
     * The keys iterator is taken before the try block. A JSONException from either getter stops
     * the loop, and a field not yet read keeps its empty-string default.
     */
    public ContactType(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String property = iterator.next();
                switch (property) {
                    case "value":
                        this.value = jsonObject.getString("value");
                        break;

                    case "text":
                        this.text = jsonObject.getString("text");
                        break;
                }
            }
        } catch (JSONException jsonException) {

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
