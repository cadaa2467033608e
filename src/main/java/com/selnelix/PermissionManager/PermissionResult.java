package com.selnelix.PermissionManager;

/**
 * The answer to ActivityManagePermission.askCompactPermissions.
 */
public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    /**
     * A permission was refused for good: the system will ask no more.
     */
    void permissionForeverDenied();
}
