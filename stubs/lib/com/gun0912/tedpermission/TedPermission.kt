// Stand-in for TedPermission 2.x (not served here): the builder FlashMainActivity calls. check()
// reports at once when every permission is granted, else asks the system through
// TedPermissionActivity.
package com.gun0912.tedpermission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Checks the given permissions and calls the listener at once when all are granted; otherwise it
 * asks through TedPermissionActivity. TedPermission shows its denied message in a dialog, but this
 * stub only shows it as a toast.
 */
class TedPermission private constructor(private val context: Context) {
    private var listener: PermissionListener? = null
    private var deniedMessage: String? = null
    private var permissions: Array<out String> = arrayOf()

    fun setPermissionListener(listener: PermissionListener) = apply { this.listener = listener }

    fun setDeniedMessage(message: String) = apply { deniedMessage = message }

    fun setPermissions(vararg permissions: String) = apply { this.permissions = permissions }

    fun check() {
        val missing = permissions.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            listener?.onPermissionGranted()
            return
        }
        TedPermissionActivity.pending = this
        context.startActivity(
            Intent(context, TedPermissionActivity::class.java)
                .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing.toTypedArray())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    internal fun report(denied: List<String>, activity: TedPermissionActivity) {
        if (denied.isEmpty()) {
            listener?.onPermissionGranted()
        } else {
            deniedMessage?.let { android.widget.Toast.makeText(activity, it, android.widget.Toast.LENGTH_LONG).show() }
            listener?.onPermissionDenied(denied)
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = TedPermission(context)
    }
}
