/*
 * Plain holder for one category row: id, display name, selection flag, inspection kind, sort keys,
 * inspection id, scheduled date and a set of v4 string and flag fields. Setting the inspection
 * kind also sets inspectionTypeForSort, so sorting by that number ascending orders rows as
 * required or pending, already scheduled, others or additional, then none. Unlike the other data
 * classes here, it is not Serializable.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import com.cytario.oregoninspectionrequest.Common;

public class Category
{
	private String id="";
	private String displayName="";
	private boolean selected=false;
	/**
	 * The initializer does not go through setInspectionKind, so inspectionTypeForSort stays -1
	 * rather than 3. A category whose kind is never set ranks below every value the setter
	 * assigns.
	 */
	private Common.InspectionTypeKind inspectionKind=Common.InspectionTypeKind.InspectionTypeNone;
	private int inspectionTypeForSort=-1;
	private int priority=-1;
	/**
	 * Starts null, unlike the other string fields, which start as "".
	 */
	private String displayNameForSort;
	private int displayNameForSortNumber;
	private String inspectionID="";
	private String scheduledDate="";
	private String v4AccelaId="";
	private String v4Group="";
	private String v4IsAutoAssign="";
	private boolean v4IsRequired=false;
	private String v4ResultGroup="";
	private String v4Text="";
	private String v4Value="";

	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getDisplayName()
	{
		return displayName;
	}
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	public boolean isSelected()
	{
		return selected;
	}
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	public Common.InspectionTypeKind getInspectionKind()
	{
		return inspectionKind;
	}
	/**
	 * The kind must not be null, because calling equals on it would throw a NullPointerException.
	 * Example: InspectionTypeAlreadyScheduled sets inspectionTypeForSort to 1.
	 */
	public void setInspectionKind(Common.InspectionTypeKind inspectionKind)
	{
		this.inspectionKind = inspectionKind;
		
		if(inspectionKind.equals(Common.InspectionTypeKind.InspectionTypeNone))
		{
			setInspectionTypeForSort(3); //will go at the end
		}
		else if(inspectionKind.equals(Common.InspectionTypeKind.InspectionTypeRequiredOrPending))
		{
			setInspectionTypeForSort(0); //will go at the start
		}
		else if(inspectionKind.equals(Common.InspectionTypeKind.InspectionTypeAlreadyScheduled))
		{
			setInspectionTypeForSort(1); //will go in the middle
		}
		else if(inspectionKind.equals(Common.InspectionTypeKind.InspectionTypeOthersOrAdditional))
		{
			setInspectionTypeForSort(2); //will go at right after middle
		}
	}
	public int getInspectionTypeForSort()
	{
		return inspectionTypeForSort;
	}
	/**
	 * Public, so callers can override the value derived in setInspectionKind. A later
	 * setInspectionKind call replaces it again.
	 */
	public void setInspectionTypeForSort(int inspectionTypeForSort)
	{
		this.inspectionTypeForSort = inspectionTypeForSort;
	}
	public int getPriority()
	{
		return priority;
	}
	public void setPriority(int priority)
	{
		this.priority = priority;
	}
	public String getDisplayNameForSort()
	{
		return displayNameForSort;
	}
	public void setDisplayNameForSort(String displayNameForSort)
	{
		this.displayNameForSort = displayNameForSort;
	}
	public int getDisplayNameForSortNumber()
	{
		return displayNameForSortNumber;
	}
	public void setDisplayNameForSortNumber(int displayNameForSortNumber)
	{
		this.displayNameForSortNumber = displayNameForSortNumber;
	}
	public String getInspectionID() {
		return inspectionID;
	}
	public void setInspectionID(String inspectionID) {
		this.inspectionID = inspectionID;
	}
	public String getScheduledDate() {
		return scheduledDate;
	}
	public void setScheduledDate(String scheduledDate) {
		this.scheduledDate = scheduledDate;
	}
	public String getV4AccelaId() {
		return v4AccelaId;
	}
	public void setV4AccelaId(String v4AccelaId) {
		this.v4AccelaId = v4AccelaId;
	}
	public String getV4Group() {
		return v4Group;
	}
	public void setV4Group(String v4Group) {
		this.v4Group = v4Group;
	}
	public String getV4IsAutoAssign() {
		return v4IsAutoAssign;
	}
	public void setV4IsAutoAssign(String v4IsAutoAssign) {
		this.v4IsAutoAssign = v4IsAutoAssign;
	}
	public boolean isV4IsRequired() {
		return v4IsRequired;
	}
	public void setV4IsRequired(boolean v4IsRequired) {
		this.v4IsRequired = v4IsRequired;
	}
	public String getV4ResultGroup() {
		return v4ResultGroup;
	}
	public void setV4ResultGroup(String v4ResultGroup) {
		this.v4ResultGroup = v4ResultGroup;
	}
	public String getV4Text() {
		return v4Text;
	}
	public void setV4Text(String v4Text) {
		this.v4Text = v4Text;
	}
	public String getV4Value() {
		return v4Value;
	}
	public void setV4Value(String v4Value) {
		this.v4Value = v4Value;
	}
}
