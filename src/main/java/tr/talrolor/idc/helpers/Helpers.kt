/*
 * Top-level helpers for an alert dialog, the dialler, short toasts and debug logs. Each has an
 * Activity extension that passes the activity itself as the context.
 */
package tr.talrolor.idc.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

/** Shows the message in a dialog that the user closes with OK. */
fun showAlertDialog(context: Context, message: String) {
    SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
        .setContentText(message)
        .show()
}

fun Activity.showAlertDialog(message: String) = showAlertDialog(this, message)

/** Opens the dialler on the number; the user places the call. */
fun dialPhoneNumber(context: Context, phone: String) {
    // ACTION_DIAL only fills in the dialler, so no call permission is needed; the number goes into
    // the tel: URI unchanged.
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

fun Activity.dialPhoneNumber(phone: String) = dialPhoneNumber(this, phone)

fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun Activity.toast(message: String) = toast(this, message)

fun printLog(context: Context, tag: String, message: String) {
    // The tag is used as given, and the caller's class name goes in front of the message, for
    // example "MainActivity: loaded".
    Log.d(tag, context.javaClass.simpleName + ": " + message)
}
