// Stand-in for Tencent TP's TssSdkRuntime (anti-cheat runtime, not served): only the package name
// of the app it runs in, which SignatureInfo reads when it is given none.
package com.tencent.tp;

import android.app.Application;

public class TssSdkRuntime {

    /**
     * The package of the running app: Android names an app's process after its package, and a
     * second process of it as "package:name". Null when the process has no name yet.
     */
    public static String getPackageName() {
        String processName = Application.getProcessName();
        if (processName == null) {
            return null;
        }
        int colon = processName.indexOf(':');
        return colon < 0 ? processName : processName.substring(0, colon);
    }
}
