/*
 * Parses one fee from JSON by walking its keys and copying each known one into a string field,
 * going one level down for keys whose values are objects. Every field stays a string, so no number
 * parsing happens here.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fee of a record, parsed key by key from one entry of the fees "result". Code, description
 * and unit arrive as {value, text} objects and keep their text. Number values are kept as their
 * text, and missing keys leave "".
 */
public class PermitFee extends AccelaDataStructure {

	private String code = "";
	private String title = "";
	private String quantity = "";
	private String amount = "";
	private String unit = "";
	private String schedule = "";
	private static final long serialVersionUID = 1L;

	public PermitFee(JSONObject feeObject) {
		Iterator<String> iter = feeObject.keys();
		// The first JSONException ends the walk, so any later keys keep "". For example, a plain
		// string under "code" in place of an object throws in getJSONObject.
		try {
			while (iter.hasNext()) {
				String key = iter.next();
				switch (key) {
				case "code":
					// An object under "code" with no "text" key also throws here.
					code = feeObject.getJSONObject(key).getString("text");
					break;
				case "description":
					title = feeObject.getJSONObject(key).getString("text");
					break;
				case "quantity":
					// getString turns the number into text, so a quantity of 2 is kept as "2" and
					// an amount of 150.5 as "150.5".
					quantity = feeObject.getString(key);
					break;
				case "amount":
					amount = feeObject.getString(key);
					break;
				case "unit":
					unit = feeObject.getJSONObject(key).getString("text");
					break;
				case "schedule":
					// Read directly as a string, unlike code, description and unit, which are
					// objects.
					schedule = feeObject.getString(key);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
		}
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getAmount() {
		return amount;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * The fee schedule, which the fee schedule request needs.
	 */
	public String getSchedule() {
		return schedule;
	}
}
