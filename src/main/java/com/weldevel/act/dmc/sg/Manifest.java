/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.weldevel.act.dmc.sg;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.weldevel.act.dmc.sg.permission.JPUSH_MESSAGE";
    }
}
