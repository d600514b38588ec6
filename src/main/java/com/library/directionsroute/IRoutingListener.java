/*
 * Callbacks for a routing request's start, its failure, or its success with polyline options and a
 * Route.
 */
package com.library.directionsroute;

import com.google.android.gms.maps.model.PolylineOptions;

public interface IRoutingListener {
    void onRoutingFailure();
    void onRoutingStart();
    void onRoutingSuccess(PolylineOptions mPolyOptions, Route route);
}
