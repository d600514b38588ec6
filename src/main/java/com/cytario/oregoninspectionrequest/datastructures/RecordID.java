/*
 * Copies the known string keys of a record-ID JSON object into fields and ignores every other key.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record a contact belongs to. Only the keys below are read; a missing key leaves its field
 * null.
 */
public class RecordID extends AccelaDataStructure {

	private String id;
	private String customId;
	private String trackingId;
	private String serviceProviderCode;
	private String value;
	private static final long serialVersionUID = 1L;

	public RecordID(JSONObject recordIdObject) {
		// Walking the object's own keys, instead of asking for each name, skips absent keys and
		// leaves their fields null.
		Iterator<String> iter = recordIdObject.keys();
		// One try wraps the whole loop. If getString throws, parsing stops at that key: fields set
		// before it keep their values and later keys are never read.
		try {
			while (iter.hasNext()) {
				String key = iter.next();
				switch (key) {
				case "id":
					id = recordIdObject.getString(key);
					break;
				case "customId":
					customId = recordIdObject.getString(key);
					break;
				case "trackingId":
					trackingId = recordIdObject.getString(key);
					break;
				case "serviceProviderCode":
					serviceProviderCode = recordIdObject.getString(key);
					break;
				case "value":
					value = recordIdObject.getString(key);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
		}
	}
}
