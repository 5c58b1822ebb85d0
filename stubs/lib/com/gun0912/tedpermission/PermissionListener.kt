// Stand-in for TedPermission 2.x (not served here): the listener FlashMainActivity implements.
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()

    fun onPermissionDenied(deniedPermissions: List<String>)
}
