package com.library.directionsroute;

/**
 * A route as a Parser builds it and a routing listener receives it.
 */
public class Route {
}
