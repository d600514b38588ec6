/*
 * A serialisable value object for an address, with a list of conditions attached. Besides its
 * plain accessors it works out three things. getPayLoad builds a JSON object from selected fields,
 * getCompleteAddress joins the non-blank parts into one line, and getCondition picks one condition
 * by impact-code priority. Both the payload and the display line use the situs state when no state
 * is set.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A searched or geocoded address. The string fields start as "" so callers can compare them
 * without null checks; the condition list stays null until conditions are set.
 */
public class Address implements Serializable
{
	private String streetNumber = "";
	private String streetName = "";
	private String streetType = "";
	private String streetDirection = "";
	private String suffixDirection = "";
	private String city = "";
	private String zip = "";
	private String state = "";
	private String addressLine1 = "";
	private String situsCounty = "";
	private String situsState = "";
	private String situsNeighbourHood = "";
	/**
	 * unitEnd appears in neither the payload nor the display line.
	 */
	private String unitStart = "";
	private String unitEnd = "";
	private String unitType = "";
	private String parcelNumber = "";
	private String ownerName = "";
	private String agency = "";
	/**
	 * Sent as refAddressId in the payload.
	 */
	private String l1AddressNumber = "";
	private String sourceSequenceNumber = "";
	/**
	 * Serialised with the address, so when the list is not null its Condition elements must
	 * themselves be Serializable.
	 */
	private ArrayList<Condition> arrayListConditions;
	private static final long serialVersionUID = 1L;

	/**
	 * The address entry of the record-initialize body. Every value is sent as a plain string.
	 * Returns null if any put fails.
	 */
	public JSONObject getPayLoad()
	{
		try
		{
			JSONObject payload = new JSONObject();
			// A field set to null through its setter leaves its key out, because JSONObject.put
			// removes a key when given null.
			payload.put("refAddressId", this.l1AddressNumber);
			payload.put("sourceSequenceNumber", this.sourceSequenceNumber);
			payload.put("streetStart", this.streetNumber);
			payload.put("streetName", this.streetName);
			payload.put("streetSuffix", this.streetType);
			payload.put("direction", this.streetDirection);
			payload.put("unitStart", this.unitStart);
			payload.put("unitType", this.unitType);
			payload.put("city", this.city);
			payload.put("postalCode", this.zip);
			// For example, state "" with situs state "OR" sends "OR".
			payload.put("state", getStateOrSitusState());
			// The same value for every address.
			payload.put("isPrimary", "Y");
			return payload;
		}
		catch (Exception e)
		{ return null; }
	}

	/**
	 * One line for display: number, direction, name, type, suffix direction and unit, then
	 * ", city, state zip". Blank parts are skipped, e.g. "120 N Main ST, Salem, OR 97301".
	 */
	public String getCompleteAddress()
	{
		StringBuilder street = new StringBuilder();
		// The order is fixed. For example, unit type "APT" and unit start "4" after "Main ST" give
		// "Main ST APT 4".
		for (String part : new String[] {streetNumber, streetDirection, streetName, streetType, suffixDirection, unitType, unitStart})
		{
			// Each part is trimmed before it is joined, and null or whitespace-only parts add
			// neither text nor a space.
			if (part != null && part.trim().length() > 0)
				street.append(street.length() > 0 ? " " : "").append(part.trim());
		}

		StringBuilder completeAddress = new StringBuilder(street);
		// Trimming after the join drops the space when one side is empty. State "OR" with zip ""
		// gives "OR", and when both are empty the result is "", which the loop then skips.
		String stateZip = (getStateOrSitusState().trim() + " " + zip.trim()).trim();
		for (String part : new String[] {city.trim(), stateZip})
		{
			if (part.length() > 0)
				completeAddress.append(completeAddress.length() > 0 ? ", " : "").append(part);
		}
		return completeAddress.toString();
	}

	/**
	 * Searched addresses carry their state as the situs state, so that is used when no state is
	 * set.
	 */
	private String getStateOrSitusState()
	{
		// The test trims the state but the untrimmed state is returned; a state made only of
		// whitespace counts as unset.
		return state.trim().length() > 0 ? state : situsState;
	}

	/**
	 * The most severe condition by impact code: the first "Lock", else the first "Hold", else the
	 * first "Notice". Returns null when there is none of these or no list.
	 */
	public Condition getCondition()
	{
		if (arrayListConditions == null)
			return null;

		// The outer loop sets the priority order, so a "Hold" listed first still loses to a "Lock"
		// found anywhere later in the list. Codes must match exactly, case included, and
		// conditions with any other code are never returned.
		for (String impactCode : new String[] {"Lock", "Hold", "Notice"})
		{
			for (Condition condition : arrayListConditions)
			{
				// Calling equals on the literal keeps a null impact code from throwing.
				if (impactCode.equals(condition.getImpactCode()))
					return condition;
			}
		}
		return null;
	}

	public ArrayList<Condition> getArrayListConditions() {
		return arrayListConditions;
	}

	/**
	 * Stores the caller's own list, so later changes to that list show up in getCondition.
	 */
	public void setArrayListConditions(ArrayList<Condition> arrayListConditions) {
		this.arrayListConditions = arrayListConditions;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetType() {
		return streetType;
	}

	public void setStreetType(String streetType) {
		this.streetType = streetType;
	}

	public String getStreetDirection() {
		return streetDirection;
	}

	public void setStreetDirection(String streetDirection) {
		this.streetDirection = streetDirection;
	}

	public String getSuffixDirection() {
		return suffixDirection;
	}

	public void setSuffixDirection(String suffixDirection) {
		this.suffixDirection = suffixDirection;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getSitusCounty() {
		return situsCounty;
	}

	public void setSitusCounty(String situsCounty) {
		this.situsCounty = situsCounty;
	}

	public String getSitusState() {
		return situsState;
	}

	public void setSitusState(String situsState) {
		this.situsState = situsState;
	}

	public String getSitusNeighbourHood() {
		return situsNeighbourHood;
	}

	public void setSitusNeighbourHood(String situsNeighbourHood) {
		this.situsNeighbourHood = situsNeighbourHood;
	}

	public String getUnitStart() {
		return unitStart;
	}

	public void setUnitStart(String unitStart) {
		this.unitStart = unitStart;
	}

	public String getUnitEnd() {
		return unitEnd;
	}

	public void setUnitEnd(String unitEnd) {
		this.unitEnd = unitEnd;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getParcelNumber() {
		return parcelNumber;
	}

	public void setParcelNumber(String parcelNumber) {
		this.parcelNumber = parcelNumber;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getL1AddressNumber() {
		return l1AddressNumber;
	}

	public void setL1AddressNumber(String l1AddressNumber) {
		this.l1AddressNumber = l1AddressNumber;
	}

	public String getSourceSequenceNumber() {
		return sourceSequenceNumber;
	}

	public void setSourceSequenceNumber(String sourceSequenceNumber) {
		this.sourceSequenceNumber = sourceSequenceNumber;
	}
}
