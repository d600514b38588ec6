/*
 * Holds one parcel record parsed from a JSON object and can rebuild a smaller JSON payload from
 * it. The constructor maps each known key to its setter and builds Status and SubDivision objects
 * for the nested "status" and "subdivision" entries; every other value is stored as a string.
 * getPayload sends back only parcelNumber, isPrimary, legalDescription, lot, parcel, parcelArea,
 * status and subdivision. Fields such as id, page, book or the value figures are read but never
 * written out.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class Parcel implements Serializable 
{
	/**
	 * All descriptive fields, including numeric-sounding ones such as landValue, are kept as
	 * strings exactly as read. They stay null when the key is absent.
	 */
	private String id, page, parcelNumber, legalDescription, Name, mapNumber, block, tract;
	private String book, lot, parcel, gisSequenceNumber, landValue, improvedValue, exemptionValue;
	private String parcelArea, councilDistrict, township, range, censusTract;
	private Status status;
	private SubDivision subDivision;
	private boolean isPrimary;
	private static final long serialVersionUID = 1L;
	
	public Parcel(JSONObject obj)
	{
		try 
		{
			// Matching is case-sensitive, so a key must be spelled exactly as in the cases below;
			// other keys are ignored. If a read throws, the catch stops the loop and keys not yet
			// visited stay unset.
			Iterator<String> iter = obj.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				switch (key) {
					case "id":
						setId(obj.getString(key));
						break;
					case "page":
						setPage(obj.getString(key));
						break;
					case "parcelNumber":
						setParcelNumber(obj.getString(key));
						break;
					case "isPrimary":
						// Only the exact text "Y" marks the parcel primary; any other string,
						// including "y", leaves it false.
						if (obj.getString(key).equals("Y"))
							setPrimary(true);
						else
							setPrimary(false);
						break;
					case "status":
						this.setStatus(new Status(obj.getJSONObject(key)));
						break;
					case "legalDescription":
						setLegalDescription(obj.getString(key));
						break;
					// The key is matched with a capital N, so a lowercase "name" entry is not
					// stored.
					case "Name":
						setName(obj.getString(key));
						break;
					case "mapNumber":
						setMapNumber(obj.getString(key));
						break;
					case "book":
						setBook(obj.getString(key));
						break;
					case "lot":
						setLot(obj.getString(key));
						break;
					case "block":
						setBlock(obj.getString(key));
						break;
					case "parcel":
						setParcel(obj.getString(key));
						break;
					case "tract":
						setTract(obj.getString(key));
						break;
					case "gisSequenceNumber":
						setGisSequenceNumber(obj.getString(key));
						break;
					case "landValue":
						setLandValue(obj.getString(key));
						break;
					case "exemptionValue":
						setExemptionValue(obj.getString(key));
						break;
					case "improvedValue":
						setImprovedValue(obj.getString(key));
						break;
					case "parcelArea":
						setParcelArea(obj.getString(key));
						break;
					case "councilDistrict":
						setCouncilDistrict(obj.getString(key));
						break;
					case "township":
						setTownship(obj.getString(key));
						break;
					case "range":
						setRange(obj.getString(key));
						break;
					case "censusTract":
						setCensusTract(obj.getString(key));
						break;

					// The JSON key is the all-lowercase "subdivision", the same key getPayload
					// writes, so a parsed parcel round-trips this entry.
					case "subdivision":
						this.setSubDivision(new SubDivision(obj.getJSONObject(key)));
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

			// Optional strings are added only when set, so a parcel parsed without them yields a
			// payload that omits those keys rather than carrying explicit nulls.
			if (this.parcelNumber != null)
			payload.put("parcelNumber", this.parcelNumber);

			// isPrimary is always present, encoded back to "Y" or "N" to mirror the constructor.
			payload.put("isPrimary", this.isPrimary ? "Y" : "N");

			if (this.legalDescription != null)
			payload.put("legalDescription", this.legalDescription);
			if (this.lot != null)
			payload.put("lot", this.lot);
			if (this.parcel != null)
			payload.put("parcel", this.parcel);
			if (this.parcelArea != null)
			payload.put("parcelArea", this.parcelArea);
			
			// Status is rebuilt as a text/value pair from the held object, not copied from the
			// source JSON.
			if (this.status != null)
			{
				JSONObject statusobj = new JSONObject();
				statusobj.put("text", this.status.getText());
				statusobj.put("value", this.status.getValue());
				
				payload.put("status", statusobj);
			}
			// Written in the same text/value shape as status, under the same key the constructor
			// reads.
			if (this.subDivision != null)
			{
				JSONObject subdivisionobj = new JSONObject();
				subdivisionobj.put("text", this.subDivision.getText());
				subdivisionobj.put("value", this.subDivision.getValue());
				
				payload.put("subdivision", subdivisionobj);
			}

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
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getParcelNumber() {
		return parcelNumber;
	}
	public void setParcelNumber(String parcelNumber) {
		this.parcelNumber = parcelNumber;
	}
	public boolean isPrimary() {
		return isPrimary;
	}
	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}
	public String getLegalDescription() {
		return legalDescription;
	}
	public void setLegalDescription(String legalDescription) {
		this.legalDescription = legalDescription;
	}
	public String getName() {
		return Name;
	}
	/**
	 * Stores into the capitalised field Name that the constructor fills from the "Name" key.
	 */
	public void setName(String name) {
		Name = name;
	}
	public String getMapNumber() {
		return mapNumber;
	}
	public void setMapNumber(String mapNumber) {
		this.mapNumber = mapNumber;
	}
	public String getBook() {
		return book;
	}
	public void setBook(String book) {
		this.book = book;
	}
	public String getLot() {
		return lot;
	}
	public void setLot(String lot) {
		this.lot = lot;
	}
	public String getBlock() {
		return block;
	}
	public void setBlock(String block) {
		this.block = block;
	}
	public String getParcel() {
		return parcel;
	}
	public void setParcel(String parcel) {
		this.parcel = parcel;
	}
	public String getTract() {
		return tract;
	}
	public void setTract(String tract) {
		this.tract = tract;
	}
	public String getGisSequenceNumber() {
		return gisSequenceNumber;
	}
	public void setGisSequenceNumber(String gisSequenceNumber) {
		this.gisSequenceNumber = gisSequenceNumber;
	}
	public String getLandValue() {
		return landValue;
	}
	public void setLandValue(String landValue) {
		this.landValue = landValue;
	}
	public String getExemptionValue() {
		return exemptionValue;
	}
	public void setExemptionValue(String exemptionValue) {
		this.exemptionValue = exemptionValue;
	}
	public String getImprovedValue() {
		return improvedValue;
	}
	public void setImprovedValue(String improvedValue) {
		this.improvedValue = improvedValue;
	}
	public String getParcelArea() {
		return parcelArea;
	}
	public void setParcelArea(String parcelArea) {
		this.parcelArea = parcelArea;
	}
	public String getCouncilDistrict() {
		return councilDistrict;
	}
	public void setCouncilDistrict(String councilDistrict) {
		this.councilDistrict = councilDistrict;
	}
	public String getTownship() {
		return township;
	}
	public void setTownship(String township) {
		this.township = township;
	}
	public String getCensusTract() {
		return censusTract;
	}
	public void setCensusTract(String censusTract) {
		this.censusTract = censusTract;
	}
	public String getRange() {
		return range;
	}
	public void setRange(String range) {
		this.range = range;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public SubDivision getSubDivision() {
		return subDivision;
	}
	public void setSubDivision(SubDivision subDivision) {
		this.subDivision = subDivision;
	}
}
