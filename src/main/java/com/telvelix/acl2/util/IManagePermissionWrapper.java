package com.telvelix.acl2.util;

/**
 * Interface around all the Android M permission functions so that they can be
 * better tested.
 */
public interface IManagePermissionWrapper
{
    /**
     * Is this permission rejected by the user. Wrap call to
     * Activity.shouldShowRequestPermissionRationale("permission name")
     *
     * @param permName
     * @return return true when this permission is rejected by the user
     */
    public boolean shouldShowRequestPermissionRationale(String permName);

    /**
     * Request one of more permission to the OS for the user. Wrap the call to
     * Activity.requestPermissions(String[] permsStr, int requestCode)
     *
     * @param perms
     * @param requestCode
     */
    public void requestPermissionsCall(String[] perms, int requestCode);
}
