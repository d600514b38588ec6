package com.lansato;

/**
 * Callback receiving the raw response string, keyed by the operation code sent with the request.
 */
public interface ITask {
    /**
     * listener to respond when an operation is completed
     * @param operationCode - the operation for which request is sent
     * @param response - response of the operation
     */
    void onTaskComplete(final int operationCode, final String response);
}
