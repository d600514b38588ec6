/*
 * Holds one permit record on the client together with its related lists (custom forms and their
 * metadata, fees, conditions, contacts, parcels and owners) and builds the JSON sent for it. Each
 * payload method walks one list and asks each element for its own payload, while getPayload
 * combines the address, permit type, name and description. isScheduleInspectionAllowed reads the
 * condition list to decide whether scheduling may go ahead. Several boolean flags record whether
 * downloads and fetches for the permit are pending or done.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import android.util.Log;

import com.cytario.oregoninspectionrequest.Common;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Permit implements Serializable
{
	/**
	 * String fields start as empty strings rather than null, so their getters return "" until a
	 * value is set; version and schedule are the exceptions and start null.
	 */
	private String serviceProviderCode = "";
	private String id = "";
	private String idManaged = "";
	private String customId = "";
	private String name = "";
	private String type = "";
	private String typeId = "";
	private String typeDisplay = "";
	private String openedDate = "";
	private String addressString = "";
	private String status = "";
	private String dateTimeStamp = "";
	/**
	 * Both download flags start true and stay so until a setter clears them.
	 */
	private boolean downloading = true;
	private String agencyId = "";
	private String agencyName = "";
	private String description = "";
	private String projectName = "";
	private String inspectionGroup = "";
	private Address address;
	private PermitType permitType;
	/**
	 * The list fields start null; methods that loop over them without a check need them set first.
	 */
	private ArrayList<CustomForm> arrayCustomForms;
	private ArrayList<CustomMeta> arrayCustomFormsMeta;
	private ArrayList<PermitFee> arrayListPermitFee;
	private ArrayList<Condition> arrayListConditions;
	private boolean allowInspectionsPriortoPermitIssuance = false, asiDownloading = true;
	private String version;
	private String schedule;
	private boolean reviewed;
	/**
	 * Start false; only the setters change them.
	 */
	private boolean customFormsFetched = false, customFormsMetaFetched = false;
	private ArrayList<Contact> arrayListContacts;
	private ArrayList<Parcel> arrayListParcel;
	private ArrayList<Owner> arrayListOwner;
	private static final long serialVersionUID = 1L;

	public String getServiceProviderCode() {
		return serviceProviderCode;
	}

	public void setServiceProviderCode(String serviceProviderCode) {
		this.serviceProviderCode = serviceProviderCode;
	}

	public ArrayList<CustomMeta> getArrayCustomFormsMeta() {
		return arrayCustomFormsMeta;
	}

	public boolean isCustomFormsMetaFetched() {
		return customFormsMetaFetched;
	}

	public void setCustomFormsMetaFetched(boolean customFormsMetaFetched) {
		this.customFormsMetaFetched = customFormsMetaFetched;
	}

	public void setArrayCustomFormsMeta(ArrayList<CustomMeta> arrayCustomFormsMeta) {
		this.arrayCustomFormsMeta = arrayCustomFormsMeta;
	}

	/**
	 * Returns the first form whose id equals formId, or null if the list is unset or nothing matches.
	 * Each form's getId() must be non-null.
	 */
	public CustomForm getCustomFormByID(String formId)
	{
		if (this.getArrayCustomForms() == null)
			return null;

		for (int i = 0; i < this.getArrayCustomForms().size(); i++)
		{
			if (this.getArrayCustomForms().get(i).getId().equals(formId))
				return this.getArrayCustomForms().get(i);
		}
		return null;
	}
	
	/**
	 * Produces one element per custom form, in list order. arrayCustomForms must be set, since the
	 * loop reads its size without a null check.
	 */
	public JSONArray getPayloadForCustomForms()
	{

		JSONArray customarray = new JSONArray();

		for (int i = 0; i < this.getArrayCustomForms().size(); i++) 
			customarray.put(this.getArrayCustomForms().get(i).getPayload());
		
		return customarray;
	}

	/**
	 * Sends at most one contact, the selected one, always under the role "Applicant". With no list
	 * or no selection it returns an empty array.
	 */
	public JSONArray getPayloadForContacts()
	{

		JSONArray contactsArray = new JSONArray();

		if(this.getSelectedContact()==null)
			return contactsArray;
		contactsArray.put(this.getSelectedContact().getPayLoad("Applicant"));

		return contactsArray;
	}

	/**
	 * Builds one element per parcel from Parcel.getPayload, in list order; the parcel list must be
	 * set first.
	 */
	public JSONArray getPayloadForParcels() {
		JSONArray array = new JSONArray();

		for (int i = 0; i < arrayListParcel.size(); i++) {
			array.put(arrayListParcel.get(i).getPayload());
		}
		return array;
	}

	/**
	 * Same as for parcels, one element per owner; the owner list must be set first.
	 */
	public JSONArray getPayloadForOwners() {
		JSONArray array = new JSONArray();

		for (int i = 0; i < arrayListOwner.size(); i++) {
			array.put(arrayListOwner.get(i).getPayload());
		}
		return array;
	}

	/**
	 * Needs address and permitType set: if either is null, the resulting exception is caught and
	 * the method returns null.
	 */
	public JSONObject getPayload()
	{
		try
		{
			JSONObject payload = new JSONObject();

			JSONArray addressarray = new JSONArray();
			// The single address is wrapped in a one-element array under "addresses".
			addressarray.put(this.getAddress().getPayLoad());
			payload.put("addresses", addressarray);

			payload.put("type", this.getPermitType().getPayload());

			// Name and description are left out when null or empty, so an untitled permit carries
			// no "name" key.
			if (this.name != null && !this.name.equals(""))
				payload.put("name", this.name);

			if (this.description != null && !this.description.equals(""))
				payload.put("description", this.description);

			// Logs the whole payload at debug level under the tag "PermitPayload" before returning
			// it.
			Log.d("PermitPayload",payload.toString());

			return payload;
		}
		catch (Exception e)
		{return null;}
	}
	
	public boolean isCustomFormsFetched() {
		return customFormsFetched;
	}

	public void setCustomFormsFetched(boolean customFormsFetched) {
		this.customFormsFetched = customFormsFetched;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeDisplay() {
		return typeDisplay;
	}

	public void setTypeDisplay(String typeDisplay) {
		this.typeDisplay = typeDisplay;
	}

	public String getOpenedDate() {
		return openedDate;
	}

	public void setOpenedDate(String openedDate) {
		this.openedDate = openedDate;
	}

	public String getAddressString() {
		return addressString;
	}

	public void setAddressString(String addressString) {
		this.addressString = addressString;
	}

	public String getIdManaged() {
		return idManaged;
	}

	public void setIdManaged(String idManaged) {
		this.idManaged = idManaged;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDateTimeStamp() {
		return dateTimeStamp;
	}

	public void setDateTimeStamp(String dateTimeStamp) {
		this.dateTimeStamp = dateTimeStamp;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getInspectionGroup() {
		return inspectionGroup;
	}

	public void setInspectionGroup(String inspectionGroup) {
		// The stored value is the encoded form of the argument, so getInspectionGroup returns what
		// Common.performAccelaEncoding produced, not the original text.
		this.inspectionGroup = Common.performAccelaEncoding(inspectionGroup);
	}

	public boolean isAllowInspectionsPriortoPermitIssuance() {
		return allowInspectionsPriortoPermitIssuance;
	}

	public void setAllowInspectionsPriortoPermitIssuance(boolean allowInspectionsPriortoPermitIssuance) {
		this.allowInspectionsPriortoPermitIssuance = allowInspectionsPriortoPermitIssuance;
	}

	public boolean isAsiDownloading() {
		return asiDownloading;
	}

	public void setAsiDownloading(boolean asiDownloading) {
		this.asiDownloading = asiDownloading;
	}

	public ArrayList<Condition> getArrayListConditions() {
		return arrayListConditions;
	}

	public void setArrayListConditions(ArrayList<Condition> arrayListConditions) {
		this.arrayListConditions = arrayListConditions;
	}

	// scheduling is not allowed while any condition has (status contains 'applied' && severity == 'Hold' || 'Lock' && activeStatus != 'Inactive')
	// If any such condition exist then we do not allow schedule function
	public boolean isScheduleInspectionAllowed()
	{
		// A null or empty condition list allows scheduling.
		if (this.arrayListConditions != null && this.arrayListConditions.size() > 0)
		{
			for (Condition condObj: this.arrayListConditions)
			{
				// Each condition's status, active status and severity text must be non-null.
				// Example: status "Applied", active status "Active" and severity "hold" block
				// scheduling, while the same condition with active status "INACTIVE" does not.
				if (condObj.getStatusText().toLowerCase().contains("applied") && (!condObj.getActiveStatusText().toLowerCase().equals("inactive")) && (condObj.getSeverityText().equalsIgnoreCase("Hold") || condObj.getSeverityText().equalsIgnoreCase("Lock")) )
					 return false;
			}
		}

		return true;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public ArrayList<Contact> getArrayListContacts() {
		return arrayListContacts;
	}

	public void setArrayListContacts(ArrayList<Contact> arrayListContacts) {
		this.arrayListContacts = arrayListContacts;
	}

	/**
	 * Returns the first contact whose isSelected() is true, or null when the list is unset or none
	 * is selected.
	 */
	public Contact getSelectedContact()
	{
		if (this.getArrayListContacts() != null)
		{
			for (int i = 0; i < this.getArrayListContacts().size(); i++)
			{
				if (this.getArrayListContacts().get(i).isSelected())
					return this.getArrayListContacts().get(i);
			}
		}

		return null;
	}

	public PermitType getPermitType() {
		return permitType;
	}

	public void setPermitType(PermitType permitType) {
		this.permitType = permitType;
	}
	
	public ArrayList<CustomForm> getArrayCustomForms() {
		return arrayCustomForms;
	}

	public void setArrayCustomForms(ArrayList<CustomForm> arrayCustomForms) {
		this.arrayCustomForms = arrayCustomForms;
	}

	public ArrayList<PermitFee> getArrayListPermitFee() {
		return arrayListPermitFee;
	}

	public void setArrayListPermitFee(ArrayList<PermitFee> arrayListPermitFee) {
		this.arrayListPermitFee = arrayListPermitFee;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public boolean isReviewed() {
		return reviewed;
	}

	public void setReviewed(boolean reviewed) {
		this.reviewed = reviewed;
	}

	public ArrayList<Parcel> getArrayListParcel() {
		return arrayListParcel;
	}

	public void setArrayListParcel(ArrayList<Parcel> arrayListParcel) {
		this.arrayListParcel = arrayListParcel;
	}

	public ArrayList<Owner> getArrayListOwner() {
		return arrayListOwner;
	}

	public void setArrayListOwner(ArrayList<Owner> arrayListOwner) {
		this.arrayListOwner = arrayListOwner;
	}
}
