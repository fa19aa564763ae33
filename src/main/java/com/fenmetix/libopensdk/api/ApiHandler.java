package com.fenmetix.libopensdk.api;

/**
 * Turns the body of a server answer into its model; null when the body is not one.
 */
public interface ApiHandler {
    Object handle(String json);
}
