/*
 * Mutable bundle of outcome flags, a message and a status code describing the result of an
 * operation. Its defaults describe no failure: internet and server are assumed working, and every
 * other flag is false.
 */
package com.cytario.oregoninspectionrequest.datastructures;

public class ErrorReport {

    public boolean parsingError = false;
    public boolean internetWorking = true;
    public boolean serverWorking = true;
    public boolean signedIn = false;
    public boolean postedSuccessfully = false;
    public boolean timeout = false;

    public boolean tokenExpired = false;
    public boolean unAuthorized = false;
    public boolean scheduled = false;
    public boolean recordsFound = false;
    public boolean downloading = false;

    public String errorMessage = "";
    /**
     * Stays -1 until a caller stores an actual status code.
     */
    public int statusCode = -1;

    /**
     * Reassigns the same values as the field initializers, so a new instance always starts in the
     * default state.
     */
    public ErrorReport() {
        this.parsingError = false;
        this.internetWorking = true;
        this.serverWorking = true;
        this.signedIn = false;
        this.postedSuccessfully = false;
        this.timeout = false;
        this.errorMessage = "";
        this.tokenExpired = false;
        this.unAuthorized = false;
        this.scheduled = false;
        this.recordsFound = false;
        this.downloading = false;
        this.statusCode = -1;
    }

}
