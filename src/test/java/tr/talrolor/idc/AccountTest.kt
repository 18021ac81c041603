/*
 * Tests of the account flow. They cover the splash screen signing a stored customer in again,
 * sign-in with its field checks and refusals, and a forgotten password. They also cover sign-up, a
 * guest who skips sign-in, and log-out. Each case puts customers straight into the Backend's list,
 * then checks what the app saved in shared preferences, which screen it started next, or which
 * dialog text it showed. A screen started for a result is simulated by giving it a calling
 * activity, which changes what it does once the customer is signed in.
 */
package tr.talrolor.idc

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.pedant.SweetAlert.R.id.cancel_button
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.android.synthetic.main.toolbar.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class AccountTest : AppTest() {

    private fun splash(): SplashActivity {
        // The launcher intent must name SplashActivity, so this also checks the manifest's entry
        // point.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = start(SplashActivity::class.java, launch)
        // Moves the main looper two seconds on, so delayed splash work runs before the caller
        // checks what was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return splash
    }

    /**
     * Writes the keys that the splash screen reads to sign the customer in again.
     */
    private fun storeLogin(mobileNumber: String, password: String) =
        prefs.edit().putString("mobileNumber", mobileNumber).putString("password", password).commit()

    private fun <T : Activity> startedForResult(type: Class<T>): T {
        val controller = Robolectric.buildActivity(type)
        // Setting RequestComplaint as the calling activity makes the screen act as one started for
        // a result.
        shadowOf(controller.get()).setCallingActivity(ComponentName(context, RequestComplaint::class.java))
        return shown(controller.setup().get())
    }

    private fun LoginActivity.signIn(number: String, secret: String) {
        mobileNumber.setText(number)
        password.setText(secret)
        email_sign_in_button.performClick()
    }

    @Test
    fun startWithNothingStoredOpensLogin() {
        assertStarted(splash(), LoginActivity::class.java)
    }

    @Test
    fun startSignsTheStoredCustomerInAgain() {
        val customer = register()
        storeLogin(customer.user.mobileNumber!!, customer.password)
        assertStarted(splash(), MainActivity::class.java)
        // Only the number and password were stored, so the customer id and email checked here must
        // come from the backend's reply.
        assertEquals(customer.user.customerId, prefs.getInt("customerId", 0))
        assertEquals("asha@example.com", prefs.getString("email", null))
    }

    @Test
    fun startRefusedUnreachableOrOffline() {
        val customer = register()
        storeLogin(customer.user.mobileNumber!!, "wrong")
        assertStarted(splash(), LoginActivity::class.java)
        // A refused stored login is removed from the preferences.
        assertFalse(prefs.contains("mobileNumber"))

        storeLogin(customer.user.mobileNumber!!, customer.password)
        // With the backend stopped the request cannot connect, and the splash shows a retry button
        // instead of moving on.
        backend.stop()
        val unreachable = splash()
        waitFor { unreachable.retry_button.visibility == View.VISIBLE }
        // The new Backend listens on a new port with an empty list, so the customer is added again
        // before retrying.
        startBackend()
        backend.customers += customer
        // Retry repeats the sign-in against the new address and this time reaches MainActivity.
        unreachable.retry_button.performClick()
        assertStarted(unreachable, MainActivity::class.java)

        // Error replies lead to the same retry button as an unreachable backend.
        errorStatus()
        val refused = splash()
        waitFor { refused.retry_button.visibility == View.VISIBLE }

        // With no network the splash shows the internet warning in a dialog.
        offline()
        splash()
        assertEquals(context.getString(R.string.internetWarning), alert().text())
    }

    @Test
    fun signInStoresTheProfileAndOpensMain() {
        val customer = register()
        val login = start(LoginActivity::class.java)
        login.signIn(customer.user.mobileNumber!!, customer.password)
        assertStarted(login, MainActivity::class.java)
        assertTrue(login.isFinishing)
        assertEquals(customer.user.customerId, prefs.getInt("customerId", 0))
        // A customer with no image gets an empty userImage, and the password is kept so the splash
        // can sign in again later.
        assertEquals(listOf("Asha", "9876543210", "asha@example.com", "", "secret1"),
            listOf("name", "mobileNumber", "email", "userImage", "password").map { prefs.getString(it, null) })
    }

    @Test
    fun signInChecksItsFieldsAndShowsRefusals() {
        register()
        val login = start(LoginActivity::class.java)
        // Each bad input is caught by the field checks: an empty number, a five-digit number, then
        // a four-letter password, and none of them opens a dialog.
        login.signIn("", "")
        assertEquals(context.getString(R.string.error_field_required), login.mobileNumber.error)
        login.signIn("98765", "secret1")
        assertEquals(context.getString(R.string.error_invalid_phone), login.mobileNumber.error)
        login.signIn("9876543210", "abcd")
        assertEquals(context.getString(R.string.error_invalid_password), login.password.error)
        assertNull(ShadowDialog.getLatestDialog())

        login.mobileNumber.setText("9876543210")
        login.password.setText("wrong")
        // The keyboard's done action submits the form just as the button does.
        login.password.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals("Wrong mobile number or password", alert().text())
        assertFalse(prefs.contains("customerId"))

        errorStatus()
        login.signIn("9876543210", "secret1")
        assertEquals(context.getString(R.string.retrymessage), alert().text())
        // Dismissing first makes alert() wait for a new showing dialog, which a forgotten-password
        // request opens on the same error.
        alert().dismiss()
        login.forgetPwd.performClick()
        assertEquals(context.getString(R.string.retrymessage), alert().text())

        // With no network the internet warning appears instead of the retry message.
        offline()
        login.signIn("9876543210", "secret1")
        assertEquals(context.getString(R.string.internetWarning), alert().text())
    }

    @Test
    fun signInStartedForAResultOnlyCloses() {
        val customer = register()
        val login = startedForResult(LoginActivity::class.java)
        // Started for a result, the screen hides sign-up and skip.
        assertEquals(View.GONE, login.email_sign_up_button.visibility)
        assertEquals(View.GONE, login.skipButton.visibility)
        login.signIn(customer.user.mobileNumber!!, customer.password)
        waitFor { login.isFinishing }
        // The screen finishes without starting another activity, yet the profile is still stored.
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(customer.user.customerId, prefs.getInt("customerId", 0))
    }

    @Test
    fun skipOpensMainAsAGuest() {
        val login = start(LoginActivity::class.java)
        login.skipButton.performClick()
        val main = start(MainActivity::class.java, assertStarted(login, MainActivity::class.java))
        // A guest's drawer lacks the change-password item but still offers our services.
        assertNull(main.nav_view.menu.findItem(R.id.changePwd))
        assertTrue(main.nav_view.menu.findItem(R.id.ourservices) != null)
    }

    @Test
    fun forgotPassword() {
        register()
        val login = start(LoginActivity::class.java)
        // A three-digit number is refused by the field check.
        login.mobileNumber.setText("123")
        login.forgetPwd.performClick()
        assertEquals(context.getString(R.string.error_invalid_phone), login.mobileNumber.error)

        // A registered number gets the promise of a call back.
        login.mobileNumber.setText("9876543210")
        login.forgetPwd.performClick()
        assertEquals("We will call you on your registered mobile number to reset your password", alert().text())
        alert().dismiss()

        // An unknown number gets a dialog whose title asks the user to call, and its cancel button
        // opens the dialler on R.string.dial_phone.
        login.mobileNumber.setText("9000000000")
        login.forgetPwd.performClick()
        waitFor { alert().text(cn.pedant.SweetAlert.R.id.title_text) == "Please call us for password reset" }
        alert().press(cancel_button)
        assertDials(login, context.getString(R.string.dial_phone))
    }

    @Test
    fun signUpRegistersAndCloses() {
        val signUp = start(SignupCustomer::class.java)
        // Spinner position 2 is saved as the customer's type_id of 2.
        signUp.fill("Ravi", "9123456789", "abcde", 2)
        waitFor { signUp.isFinishing }
        val customer = backend.customers.single()
        assertEquals(listOf("Ravi", "9123456789", "abcde", 2), listOf(customer.user.name, customer.user.mobileNumber, customer.password, customer.user.type_id))
        // Plain sign-up registers but does not sign in.
        assertFalse(prefs.contains("customerId"))
    }

    @Test
    fun signUpStartedForAResultSignsIn() {
        val signUp = startedForResult(SignupCustomer::class.java)
        signUp.fill("Ravi", "9123456789", "abcde", 1)
        waitFor { signUp.isFinishing }
        // Started for a result, sign-up also stores the new profile, with an empty userImage.
        assertEquals(backend.customers.single().user.customerId, prefs.getInt("customerId", 0))
        assertEquals("", prefs.getString("userImage", null))

        val again = startedForResult(SignupCustomer::class.java)
        again.fill("Mira", "9123456780", "abcde", 1)
        // Waits in real time, up to ten seconds, for the second sign-up to reach the backend.
        // Error replies are switched on only after that, so the registration succeeds and the
        // request that follows it fails with the retry message.
        repeat(1000) { if (backend.customers.size < 2) Thread.sleep(10) }
        errorStatus()
        assertEquals(context.getString(R.string.retrymessage), alert().text())
    }

    @Test
    fun signUpChecksItsFieldsAndRefusesATakenNumber() {
        val signUp = start(SignupCustomer::class.java)
        val name = signUp.findViewById<TextView>(R.id.name)
        // Each fill breaks one rule: an empty name, a nine-digit number, a four-letter password,
        // then spinner position 0, which means no type chosen and is refused with a toast.
        signUp.fill("", "9123456789", "abcde", 1)
        assertEquals(context.getString(R.string.error_invalid_name), name.error)
        signUp.fill("Ravi", "912345678", "abcde", 1)
        assertEquals(context.getString(R.string.error_invalid_phone), signUp.findViewById<TextView>(R.id.mobileNumber).error)
        signUp.fill("Ravi", "9123456789", "abcd", 1)
        assertEquals(context.getString(R.string.error_invalid_password), signUp.findViewById<TextView>(R.id.password).error)
        signUp.fill("Ravi", "9123456789", "abcde", 0)
        assertEquals("Please select customer type", ShadowToast.getTextOfLatestToast())
        // None of these checks opens a dialog.
        assertNull(ShadowDialog.getLatestDialog())

        register("9123456789")
        signUp.fill("Ravi", "9123456789", "abcde", 1)
        // A number already in the backend's list is refused, and no second customer is added.
        assertEquals("This mobile number is already registered", alert().text())
        assertEquals(1, backend.customers.size)
        errorStatus()
        signUp.fill("Ravi", "9123456780", "abcde", 1)
        assertEquals(context.getString(R.string.retrymessage), alert().text())
    }

    private fun SignupCustomer.fill(name: String, number: String, secret: String, type: Int) {
        findViewById<TextView>(R.id.name).text = name
        findViewById<TextView>(R.id.mobileNumber).text = number
        findViewById<TextView>(R.id.password).text = secret
        findViewById<android.widget.Spinner>(R.id.typeSpinner).setSelection(type, false)
        // Lets the spinner selection settle before the click reads it.
        shown(this)
        findViewById<View>(R.id.sign_up_button).performClick()
    }

    @Test
    fun logOutClearsTheLoginAndTurnsTheDrawerToAGuest() {
        // A stored profile makes MainActivity open for a signed-in customer.
        signIn()
        val main = start(MainActivity::class.java)
        assertTrue(main.nav_view.menu.findItem(R.id.changePwd) != null)
        assertTrue(main.toolbar.menu.findItem(R.id.action_logout) != null)
        // Log-out asks first in a dialog, and here its cancel button is the one that logs out.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout))
        alert().press(cancel_button)
        assertFalse(prefs.contains("customerId") || prefs.contains("mobileNumber"))
        assertNull(main.nav_view.menu.findItem(R.id.changePwd))
        assertEquals("", main.nav_view.getHeaderView(0).findViewById<TextView>(R.id.userName).text.toString())
        // After the looper runs, the toolbar menu no longer holds log-out either.
        assertNull(shown(main).toolbar.menu.findItem(R.id.action_logout))
    }
}
