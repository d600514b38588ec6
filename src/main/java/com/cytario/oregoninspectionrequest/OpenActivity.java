/*
 * Holds one open screen's name together with its record ID, inspection ID and result code;
 * ManageAcitivityStack keeps these entries and compares them only by activityName.
 */
package com.cytario.oregoninspectionrequest;

public class OpenActivity {

    private String activityName;
    private String recordID;
    private String inspectionID;


    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getInspectionID() {
        return inspectionID;
    }

    public void setInspectionID(String inspectionID) {
        this.inspectionID = inspectionID;
    }


    public int getActivityResultCode() {
        return resultCode;
    }

    public void setActivityResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * An int field, so it reads 0 until setActivityResultCode is called.
     */
    private int resultCode;


} // class
