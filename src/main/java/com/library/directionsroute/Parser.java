/*
 * One-method contract: parse() takes no arguments and yields a Route.
 */
package com.library.directionsroute;

public interface Parser {
    Route parse();
}
