/*
 * Callback receiving a finished request's result text, request code and error report.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;

public interface RequestPermitTask {
    void onTaskCompleted(String result, int requestCode, ErrorReport errorReport);
}
