/*
 * Holds one owner record built from a JSON object and turns it back into a JSON payload. The
 * constructor walks the object's keys, copying plain strings, building a Status from "status" and
 * an Address from "mailAddress". getPayload writes back only refOwnerId, isPrimary, fullName,
 * status and mailAddress, so id, phone and fax are read in but never sent out. The class is
 * Serializable, so its Address and Status fields take part in serialization.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class Owner implements Serializable 
{
	String id;
	String fullName;
	boolean isPrimary;
	String phone;
	String fax;
	String refOwnerId;
	Address address;
	Status status;
	private static final long serialVersionUID = 1L;
	
	public Owner(JSONObject obj)
	{
		try 
		{
			// Keys are handled in whatever order the object yields them, and unknown keys are
			// skipped. If any read throws, the catch ends the loop, so keys not yet reached leave
			// their fields null or false.
			Iterator<String> iter = obj.keys();
			while (iter.hasNext())
			{		
				String key = iter.next();

				switch (key) {
					case "id":
						this.id = obj.getString(key);
						break;
					case "fullName":
						this.fullName = obj.getString(key);
						break;
					case "isPrimary":
						// Only the exact string "Y" sets true; "y", "N" or any other text sets
						// false.
						if (obj.getString(key).equals("Y"))
							isPrimary = true;
						else
							isPrimary = false;
						break;
					case "phone":
						this.phone = obj.getString(key);
						break;
					case "fax":
						this.fax = obj.getString(key);
						break;
					case "refOwnerId":
						this.refOwnerId = obj.getString(key);
						break;
					case "status":
						this.status = new Status(obj.getJSONObject(key));
						break;
					case "mailAddress":
						// Each Address part is copied only when its key is present, so a missing
						// city stays unset. State is taken from the nested object's "text" entry.
						JSONObject addresspayload = obj.getJSONObject(key);
						Address owneraddress = new Address();
						if (addresspayload.has("city"))
							owneraddress.setCity(addresspayload.getString("city"));
						if (addresspayload.has("postalCode"))
							owneraddress.setZip(addresspayload.getString("postalCode"));
						if (addresspayload.has("addressLine1"))
							owneraddress.setAddressLine1(addresspayload.getString("addressLine1"));
						if (addresspayload.has("state"))
							owneraddress.setState((addresspayload.getJSONObject("state")).getString("text"));
						setAddress(owneraddress);
						break;
				}
			}
		} 
		catch (Exception e)
		{ }
	}
	
	/**
	 * Returns null instead of a partial object if any put throws.
	 */
	public JSONObject getPayload()
	{
		try 
		{
			JSONObject payload = new JSONObject();

			if (this.refOwnerId != null)
				payload.put("refOwnerId", this.refOwnerId);

			// Always written, mapped back to "Y" or "N" to match the parsing rule in the
			// constructor.
			payload.put("isPrimary", isPrimary ? "Y" : "N");

			if (this.fullName != null)
			payload.put("fullName", this.fullName);

			if (this.status != null )
			{
				JSONObject statusobj = new JSONObject();
				statusobj.put("text", this.status.getText());
				statusobj.put("value", this.status.getValue());
				
				payload.put("status", statusobj);
			}
			
			if (this.address != null)
			{
				JSONObject addresspayload = new JSONObject();
				addresspayload.put("city", this.address.getCity());
				addresspayload.put("postalCode", this.address.getZip());
				addresspayload.put("addressLine1", this.address.getAddressLine1());
				
				JSONObject addressState = new JSONObject();
				addressState.put("text", this.address.getState());
				// Address keeps one state string, so it fills both "text" and "value".
				addressState.put("value", this.address.getState());
				
				addresspayload.put("state", addressState);
				payload.put("mailAddress", addresspayload);
			}
			return payload;
		}
		catch (Exception e)
		{ return null; }
	}
	
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public boolean isPrimary() {
		return isPrimary;
	}
	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	

}
