package com.fenmetix.libsupersdk.model;

/**
 * A failure to report to the game: an ErrorAction code and a message.
 */
public class ErrorInfo extends AResData {
    public ErrorInfo(int errorAction, String msg) {
        this.code = errorAction;
        this.msg = msg == null ? "" : msg;
    }
}
