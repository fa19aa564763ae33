/*
 * Collects permission names, checks each one with checkSelfPermission, and answers through the
 * callback at once when none is missing. Otherwise it registers itself on the shared bus and asks
 * the activity for the whole list. The matching RequestPermissionsResultEvent, recognised by its
 * request_code string, unregisters it and splits the results into granted and denied. That event
 * must carry the permissions and grant_results arrays under those object keys.
 */
package com.fenmetix.libsupersdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.RequestPermissionsResultEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for runtime permissions: PermissionHandle.with(activity).permission(...).request(cb).
 * Permissions already granted are answered at once; otherwise the activity's permission result
 * (which MainActivity passes to the bus) answers.
 */
public class PermissionHandle {
    /**
     * Results are matched against this code as a decimal string, so 0x5350 is compared as "21328".
     */
    private static final int REQUEST_CODE = 0x5350;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private OnPermission callback;

    private PermissionHandle(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHandle with(Activity activity) {
        return new PermissionHandle(activity);
    }

    public PermissionHandle permission(String[] permissions) {
        // Duplicates are kept, so a permission added twice is checked twice and asked for twice.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Groups of permissions, asked for together.
     */
    public PermissionHandle permission(String[][] groups) {
        for (String[] group : groups) {
            permission(group);
        }
        return this;
    }

    public void request(OnPermission callback) {
        this.callback = callback;
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        // Registers only on this path, so the handle stays on the bus until its result arrives; it
        // asks for the full list, granted ones included.
        BusProvider.getInstance().register(this);
        activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Subscribe
    public void onRequestPermissionsResult(RequestPermissionsResultEvent event) {
        if (!String.valueOf(REQUEST_CODE).equals(event.getData("request_code"))) {
            return;
        }
        BusProvider.getInstance().unregister(this);
        String[] asked = (String[]) event.getObjData("permissions");
        int[] results = (int[]) event.getObjData("grant_results");
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            // When the result array is shorter than the asked array, the entries without a result
            // count as denied.
            if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(asked[i]);
            } else {
                denied.add(asked[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(granted, true);
        } else {
            // all is true only when not a single permission was granted.
            callback.noPermission(denied, granted.isEmpty());
        }
    }
}
