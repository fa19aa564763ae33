/*
 * Unity player activity that adds only a debug log line after the normal Unity startup in
 * onCreate.
 */
package com.weldevel.plugin;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class WeldevelPluginActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WeldevelPlugin","WeldevelPluginActivity OnCreate called!");
    }
}
