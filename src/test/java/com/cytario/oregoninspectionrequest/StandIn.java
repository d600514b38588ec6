/*
 * Starts the BackendStub server and points the three base URLs in Constants at it; tests call
 * start before building any screen, so every request reaches that server.
 */
package com.cytario.oregoninspectionrequest;

import backend.BackendStub;

/** Starts the back end's stand-in and points the app's address settings at it. */
public final class StandIn {
    private StandIn() {
    }

    public static BackendStub start() throws Exception {
        BackendStub stub = BackendStub.start();
        Constants.URL = stub.url();
        Constants.URL_AGENCY = stub.agencyUrl();
        Constants.URL_PARTICIPATING_JURISDICTIONS = stub.jurisdictionsUrl();
        return stub;
    }
}
