package com.lansato;

/**
 * Called by MyLocation when a fix is stored, when the one-minute timeout fires, or at once when
 * GPS is off.
 */
public interface IUpdateLocation {
    /**
     * update the location on the UI whenever the value is changed
     */
    void updateLatLng();
}
