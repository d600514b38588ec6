/*
 * Plain holder for one inspection's display and scheduling data, filled and read through getters
 * and setters that do no checking or conversion. Most string fields default to "", so callers can
 * read them without null checks, but errorReport and inspectionTypeId start as null. The class
 * keeps no relation between its fields. InspectionComparatorDate orders instances by
 * dateTimeStamp, and InspectionManager keeps them in a list.
 */
package com.cytario.oregoninspectionrequest.datastructures;

public class Inspection {

    private String id = "";
    /**
     * Held separately from id; setting one never changes the other.
     */
    private String idManaged = "";
    private String customId = "";
    private String type = "";
    private String typeId = "";
    private String typeDisplay = "";
    private String name = "";
    private String recordId = "";
    private String recordIdDisplay = "";
    private String contactFirstName = "";
    private String contactPhoneNumber = "";
    private String inspectordisplay = "";
    /**
     * The schedule date is stored both as separate month, day and year parts and as a whole string
     * in scheduleDate. Nothing here keeps the two forms consistent, so whoever sets one must set
     * the other.
     */
    private String scheduleDateMonth = "";
    private String scheduleDateDay = "";
    private String scheduleDateYear = "";
    private String scheduleDate = "";
    private String address = "";

    /**
     * Sort key for InspectionComparatorDate, which compares it as a plain string, so its text
     * format decides the order.
     */
    private String dateTimeStamp = "";
    private String status = "";
    private String comments = "";
    /**
     * Null until setErrorReport is called, unlike the empty-string defaults of the other fields.
     */
    private ErrorReport errorReport ;
    /**
     * Starts as null, not "", and is independent of typeId, so callers must handle a null here.
     */
    private String inspectionTypeId;

    private String scheduledStartTime = "";
    private String estimatedStartTime = "";

    public String getScheduledStartTime() {
        return scheduledStartTime;
    }

    public void setScheduledStartTime(String scheduledStartTime) {
        this.scheduledStartTime = scheduledStartTime;
    }

    public String getEstimatedStartTime() {
        return estimatedStartTime;
    }

    public void setEstimatedStartTime(String estimatedStartTime) {
        this.estimatedStartTime = estimatedStartTime;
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


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdManaged() {
        return idManaged;
    }

    public void setIdManaged(String idManaged) {
        this.idManaged = idManaged;
    }

    public String getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(String dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }
    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordIdDisplay() {
        return recordIdDisplay;
    }

    public void setRecordIdDisplay(String recordIdDisplay) {
        this.recordIdDisplay = recordIdDisplay;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getInspectordisplay() {
        return inspectordisplay;
    }

    public void setInspectordisplay(String inspectordisplay) {
        this.inspectordisplay = inspectordisplay;
    }

    public String getScheduleDateMonth() {
        return scheduleDateMonth;
    }

    public void setScheduleDateMonth(String scheduleDateMonth) {
        this.scheduleDateMonth = scheduleDateMonth;
    }

    public String getScheduleDateDay() {
        return scheduleDateDay;
    }

    public void setScheduleDateDay(String scheduleDateDay) {
        this.scheduleDateDay = scheduleDateDay;
    }
    /**
     * Returns the whole date string, which is separate from the month, day and year parts.
     */
    public String getScheduleDate() { return scheduleDate; }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public ErrorReport getErrorReport() {
        return errorReport;
    }

    public void setErrorReport(ErrorReport errorReport) {
        this.errorReport = errorReport;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getScheduleDateYear() {
        return scheduleDateYear;
    }

    public void setScheduleDateYear(String scheduleDateYear) {
        this.scheduleDateYear = scheduleDateYear;
    }

    /**
     * May return null if the setter was never called.
     */
    public String getInspectionTypeId() { return inspectionTypeId; }

    public void setInspectionTypeId(String inspectionTypeId) {
        this.inspectionTypeId = inspectionTypeId;
    }
}
