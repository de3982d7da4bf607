/*
 * Small working replacement for the XXPermissions runtime-permission library (com.hjq.permissions).
 * Result callback of XXPermissions.request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /**
     * Some or all permissions are granted; all is true when every asked permission is.
     */
    void hasPermission(List<String> granted, boolean all);

    /**
     * Some permissions are denied; never is true when one of them is denied for good
     * (the system will not ask again).
     */
    void noPermission(List<String> denied, boolean never);
}
