/*
 * Serializable holder of public boolean status flags and an error-message string, read and written
 * directly. The constructor sets all twelve fields to the same values as their initializers:
 * internet and server working true, every other flag false, message empty.
 */
package com.lansato;

import java.io.Serializable;

public class ErrorReport implements Serializable {
    private static final long serialVersionUID = 1L;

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
    }
}
