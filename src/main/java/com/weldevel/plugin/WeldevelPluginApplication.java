/*
 * Application subclass whose only addition is a debug log line when the process starts.
 */
package com.weldevel.plugin;

import android.app.Application;
import android.util.Log;

public class WeldevelPluginApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("WeldevelPlugin","WeldevelPluginApplication OnCreate called!");
    }

}
