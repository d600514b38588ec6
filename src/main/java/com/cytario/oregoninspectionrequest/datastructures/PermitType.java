/*
 * Holds one record type's identifying strings and turns a subset of them into the JSON object the
 * server needs. Agency and the address number are stored but never written to the payload. Group,
 * subType and the address number have setters but no getters here.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A record type that can be applied for at an address. The string fields start as "" so callers
 * can compare them without null checks.
 */
public class PermitType implements Serializable
{
	private String id = "";
	private String name = "";
	private String type = "";
	private String value = "";
	private String agency = "";
	private String category = "";
	private String group = "";
	private String subType = "";
	private String l1AddressNumber = "";
	private static final long serialVersionUID = 1L;

	/**
	 * The record "type" object for initialize and finalize, with the keys that
	 * ActivityReviewPermit reads back from result.type. Returns null if any put fails.
	 */
	public JSONObject getPayload()
	{
		// Any exception from a put is swallowed, so callers must handle a null return rather than
		// expect a partly filled object.
		try
		{
			JSONObject payload = new JSONObject();
			payload.put("id", this.id);
			payload.put("value", this.value);
			// The name goes out under the key "text"; the payload has no "name" key.
			payload.put("text", this.name);
			payload.put("group", this.group);
			payload.put("type", this.type);
			payload.put("subType", this.subType);
			payload.put("category", this.category);
			return payload;
		}
		catch (Exception e)
		{ return null; }
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setL1AddressNumber(String l1AddressNumber) {
		this.l1AddressNumber = l1AddressNumber;
	}
}
