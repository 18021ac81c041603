/*
 * Checks the profile screens end to end against the backend: changing the password, editing the
 * profile details, and uploading a profile picture from the gallery or the camera. Each test signs
 * a customer in, opens a screen, fills fields and clicks. It then asserts on field errors,
 * SweetAlert text, toasts, the backend's stored customer, or a fresh login through ApiInterface.
 * waitFor polls wherever a result shows up only later. errorStatus comes before the steps that
 * must fail with a retry or log instead of succeeding.
 */
package tr.talrolor.idc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import cn.pedant.SweetAlert.R.id.cancel_button
import cn.pedant.SweetAlert.R.id.confirm_button
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_update_profile.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.model.LoginModel
import java.io.File
import java.net.URL

class ProfileTest : AppTest() {

    /**
     * Sets all three fields every time before submitting, so each call replaces the previous
     * call's input instead of building on it.
     */
    private fun ChangePassword.change(old: String, new: String, confirm: String) {
        mapOf(R.id.oldPassword to old, R.id.password to new, R.id.confirmPassword to confirm)
            .forEach { (id, text) -> findViewById<TextView>(id).text = text }
        findViewById<TextView>(R.id.changePwd_button).performClick()
    }

    /**
     * Gives null when the field shows no error.
     */
    private fun ChangePassword.error(id: Int) = findViewById<TextView>(id).error?.toString()

    /**
     * Logs in straight through the API, skipping the screens, so it shows which password the
     * backend now holds. Status 1 is the backend's yes, and body()!! throws if the reply has no
     * body.
     */
    private fun acceptsSignIn(password: String) =
        ApiInterface.create().loginUser(LoginModel("9876543210", password)).execute().body()!!.status == 1

    @Test
    fun changePasswordSetsTheNewOne() {
        signIn()
        val screen = start(ChangePassword::class.java, assertStarted(drawer(R.id.changePwd), ChangePassword::class.java))
        screen.change("secret1", "newpass1", "newpass1")
        assertEquals("Password Changed Successfully", alert().text())
        alert().press(confirm_button)
        assertTrue(screen.isFinishing)
        // Both must hold: the new password works and the old one no longer does.
        assertTrue(acceptsSignIn("newpass1") && !acceptsSignIn("secret1"))
    }

    @Test
    fun changePasswordChecksAndRefusesAWrongOldPassword() {
        signIn()
        val screen = start(ChangePassword::class.java)
        // Each invalid input in turn must flag its own field: a mismatched confirm, an empty old
        // or new password, and four-character values such as "abcd", which are refused while the
        // seven-character "secret1" passes.
        screen.change("secret1", "newpass1", "newpass2")
        assertEquals(context.getString(R.string.pwdNotMatch), screen.error(R.id.confirmPassword))
        screen.change("", "newpass1", "newpass1")
        assertEquals(context.getString(R.string.validmessage), screen.error(R.id.oldPassword))
        screen.change("secret1", "", "")
        assertEquals(context.getString(R.string.validmessage), screen.error(R.id.password))
        screen.change("abcd", "newpass1", "newpass1")
        assertEquals(context.getString(R.string.validmessage), screen.error(R.id.oldPassword))
        screen.change("secret1", "abcd", "abcd")
        assertEquals(context.getString(R.string.validmessage), screen.error(R.id.password))
        // None of the local checks above may reach the server, so no dialog may have opened yet.
        assertNull(ShadowDialog.getLatestDialog())
        screen.change("wrong1", "newpass1", "newpass1")
        assertEquals("The old password is wrong", alert().text())
        // A refused change must leave the stored password as it was.
        assertTrue(acceptsSignIn("secret1"))
        alert().dismiss()
        errorStatus()
        screen.change("secret1", "newpass1", "newpass1")
        assertEquals(context.getString(R.string.retrymessage), alert().text())
    }

    @Test
    fun editProfileShowsAndSavesTheDetails() {
        val customer = register()
        // The fields are set directly on the backend's customer object, so the form can be
        // compared with known values after the app loads them.
        customer.user.apply { address = "1 Main Road"; city = "Pune"; state = "MH"; gstNumber = "GST1"; pincode = "411001" }
        signIn(customer)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().nav_view.menu.performIdentifierAction(R.id.edit_profile, 0)
        val screen = start(UpdateProfile::class.java, assertStarted(main.get(), UpdateProfile::class.java))
        waitFor { screen.name.text.toString() == "Asha" }
        assertEquals(listOf("asha@example.com", "9876543210", "1 Main Road", "Pune", "MH", "GST1", "411001"),
            listOf(screen.email, screen.mobileNumber, screen.address, screen.city, screen.stateName, screen.gstNumber, screen.pincode)
                .map { it.text.toString() })
        assertEquals(1, screen.typeSpinner.selectedItemPosition)

        screen.name.setText("Asha K")
        screen.email.setText("ak@example.com")
        screen.city.setText("Mumbai")
        screen.typeSpinner.setSelection(2, false)
        screen.updateData.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Profile updated successfully" }
        // The spinner position chosen above, 2, must arrive as type_id 2, so the position is sent
        // as the type id unchanged.
        assertEquals(listOf("Asha K", "ak@example.com", "Mumbai", 2), customer.user.run { listOf(name, email, city, type_id) })
        // Pausing and resuming main must refresh the drawer header with the new name and email.
        main.pause().resume()
        assertEquals(listOf("Asha K", "ak@example.com"), listOf(R.id.userName, R.id.userEmail)
            .map { main.get().nav_view.getHeaderView(0).findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun editProfileChecksNameAndType() {
        val customer = register()
        signIn(customer)
        val screen = start(UpdateProfile::class.java)
        waitFor { screen.name.text.toString() == "Asha" }
        screen.name.setText("")
        screen.updateData.performClick()
        assertEquals(context.getString(R.string.error_invalid_name), screen.name.error)
        screen.name.setText("Other")
        screen.typeSpinner.setSelection(0, false)
        screen.updateData.performClick()
        assertEquals("Please select customer type", ShadowToast.getTextOfLatestToast())
        // Neither rejected attempt may change the stored name.
        assertEquals("Asha", customer.user.name)

        // With errorStatus in effect, opening the screen must log under "Customer List" instead of
        // filling the form.
        errorStatus()
        start(UpdateProfile::class.java)
        waitFor { ShadowLog.getLogsForTag("Customer List").isNotEmpty() }
    }

    @Test
    fun profilePictureFromGalleryAndCameraIsUploaded() {
        signIn()
        val screen = start(UpdateProfile::class.java)
        screen.profile_image.performClick()
        // The first click, made without the storage permission, must ask for it with Utility's
        // request code rather than open a picker.
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, asked.requestCode)
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        val picture = Uri.parse("content://media/external/images/media/1")
        // The content URI is backed by a real PNG, so the upload carries actual image bytes.
        shadowOf(context.contentResolver).registerInputStream(picture, File("stubs/backend/images/laptop.png").inputStream())
        screen.profile_image.performClick()
        // Confirm picks the gallery here, and cancel below picks the camera.
        alert().press(confirm_button)
        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", gallery.intent.action to gallery.intent.type)
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picture))
        waitFor { prefs.getString("userImage", "") != "" }
        val uploaded = prefs.getString("userImage", null)!!
        // Fetching profilePics/<name> over HTTP must return the same bytes the backend stored
        // under that name.
        assertArrayEquals(backend.profilePics[uploaded], URL(ApiInterface.baseUrl + "profilePics/" + uploaded).readBytes())

        screen.profile_image.performClick()
        alert().press(cancel_button)
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        // The backend names each picture by its count, so for customer 1 a second upload turns
        // "1_1.png" into "1_2.png", and a changed preference shows that the camera upload
        // finished.
        waitFor { prefs.getString("userImage", "") != uploaded }
        assertTrue(backend.profilePics.containsKey(prefs.getString("userImage", null)))
        assertEquals(prefs.getString("userImage", null), backend.customers[0].user.userImage)
    }
}
