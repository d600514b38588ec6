package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;

/**
 * Completion callback. WS_TASKCODE tells a receiver that starts several tasks which one finished.
 */
public interface Task {
    public void onTaskComplete(int WS_TASKCODE, ErrorReport errorReport);

}
