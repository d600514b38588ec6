/*
 * Serializable value and text pair built from a JSON object, with the same key handling as the
 * status class.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubDivision implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String text;

	/**
	 * Only "value" and "text" are read. A JSONException ends the loop quietly, leaving any unread
	 * field null.
	 */
	public SubDivision(JSONObject jsonObject) {
		Iterator<String> iter = jsonObject.keys();
		try {
			while (iter.hasNext()) {
				String key = iter.next();
				switch (key) {
				case "value":
					value = jsonObject.getString("value");
					break;
				case "text":
					text = jsonObject.getString("text");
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
