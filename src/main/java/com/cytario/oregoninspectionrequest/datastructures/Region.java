/*
 * Holds a value/text pair read from the matching keys of a JSON object, with plain getters and
 * setters.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Region extends AccelaDataStructure {

	private String value;
	private String text;

	public Region(JSONObject object) {

		// Other keys are ignored; a JSONException from a read ends the loop and leaves any unread
		// field null.
		Iterator<String> iter = object.keys();
		try {
			while (iter.hasNext()) {
				String key = iter.next();
				switch (key) {
				case "value":
					this.value = object.getString("value");
					break;
				case "text":
					this.text = object.getString("text");
					break;
				default:
					break;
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
