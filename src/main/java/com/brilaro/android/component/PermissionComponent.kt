/*
 * Checks runtime permissions and asks the user only for those still missing. The answer comes back
 * to the activity's onRequestPermissionsResult under the given request code.
 */
package com.brilaro.android.component

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionComponent {

    /**
     * READ_PHONE_STATE gives the device id.
     */
    val PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_STATE)

    /**
     * True only when every permission is granted. It is also true for an empty list.
     */
    fun checkPermissions(context: Context, vararg permissions: String): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Requests the permissions not yet granted; true when it had to.
     */
    fun checkPermissionsAndNeedRequest(activity: Activity, requestCode: Int, vararg permissions: String): Boolean {
        val missing = permissions.filterNot { checkPermissions(activity, it) }
        // Nothing is requested when all are granted, so the caller can go on at once.
        if (missing.isEmpty()) return false
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        return true
    }
}
