/*
 * Stand-in for JPush's Android client (cn.jpush.android.api.CmdMessage): the push service cannot
 * be had here. A command result; no vendor channel exists on this device, so none is sent.
 */
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd;
    public int errorCode;
    public String msg;
    public Bundle extra;

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", errorCode=" + errorCode + ", msg=" + msg + ", extra=" + extra + "}";
    }
}
