/*
 * Holds an inspection status as a value and text pair read from a JSON object, plus a
 * user-provided value that only its setter fills.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Status extends AccelaDataStructure {

	private String value;
	private String text;
	private String userProvidedValue;

	/**
	 * Only the keys "value" and "text" are read and any other key is skipped. If getString throws,
	 * the exception is swallowed, so any field not yet read stays null.
	 */
	public Status(JSONObject inspStatusObject) {
		Iterator<String> iter = inspStatusObject.keys();
		try {
			while (iter.hasNext()) {
				String key = iter.next();
				switch (key) {
				case "value":
					value = inspStatusObject.getString("value");
					break;
				case "text":
					text = inspStatusObject.getString("text");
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

	public String getUserProvidedValue() {
		return userProvidedValue;
	}

	public void setUserProvidedValue(String userProvidedValue) {
		this.userProvidedValue = userProvidedValue;
	}

}
