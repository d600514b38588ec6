package com.cytario.oregoninspectionrequest;

import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;

/**
 * Completion callback. taskId tells a receiver that starts several tasks which one finished.
 */
public interface Task {
    public void onTaskComplete(int taskId, ErrorReport errorReport);

}
