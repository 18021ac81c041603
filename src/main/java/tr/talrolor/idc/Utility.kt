/*
 * Shared checks for whether a network is connected and whether the storage permission is held. The
 * permission check asks for the permission when it is missing.
 */
package tr.talrolor.idc

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object Utility {
    const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, which is not equal to true, so the device
        // counts as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True when the storage permission is granted; otherwise asks for it, and the activity's
     * onRequestPermissionsResult answers with MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE.
     */
    fun checkPermission(activity: Activity): Boolean {
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(activity, arrayOf(permission), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        // A false result therefore means not yet granted, never refused; callers must wait for the
        // permission result.
        return false
    }
}
