package com.fenmetix.libopensdk.architecture.network;

/**
 * NETWORK_ERROR: no usable answer came back; RESPONSE_ERROR: the server answered with an error.
 */
public enum NetError {
    NETWORK_ERROR,
    RESPONSE_ERROR
}
