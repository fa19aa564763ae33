package com.fenmetix.libsupersdk.permission;

import java.util.List;

/**
 * The answer to a permission request: hasPermission when every permission is granted (all is
 * true), otherwise noPermission with the denied ones (all is true when none was granted).
 */
public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean all);
}
