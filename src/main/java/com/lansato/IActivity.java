package com.lansato;

/**
 * Contract for screens that set up their views and react when a server operation finishes.
 */
public interface IActivity {
    /**
     * initialization to initialize all the object and inherit the components
     */
    void initialization();


    /**
     * respond to request from server
     * @param operation - on which operation the server is asked
     */
    void onTaskComplete(int operation);
}
