package com.lansato;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class MyMap {

    /**
     * Move the camera to the first marker at a fixed zoom level
     * @param arrayListLatLng - list of all the latitudes and longitude presenting the markers on map
     * @param mMap - map to set the camera on
     */
    public static void zoomToCoverAllMarkers(ArrayList<LatLng> arrayListLatLng, GoogleMap mMap) {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : arrayListLatLng) {
            builder.include(latLng);
        }

        builder.build();

        // The camera goes to the first point at zoom level 10, so the list must hold at least one
        // point or get(0) throws.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(arrayListLatLng.get(0), 10);
        mMap.moveCamera(cameraUpdate);
    }

}
