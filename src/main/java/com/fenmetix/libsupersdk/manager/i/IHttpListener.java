package com.fenmetix.libsupersdk.manager.i;

/**
 * Gets, on the main thread, the body of the server's answer, or onCancelled when no answer came
 * (no connection, time-out, error status).
 */
public interface IHttpListener {
    void onResponse(String result);

    void onCancelled();
}
