/*
 * Runs the login screen: it checks a phone number and password from the form, sends them through
 * the API client, and on success stores the returned user profile in private shared preferences
 * before moving on. The button and keyboard handlers set up in onCreate lead into attemptLogin,
 * forgotPassword or navigation. The single progress HUD is shown before each network call and
 * dismissed first in every callback. When the screen was started for a result, the sign-up and
 * skip buttons are hidden, and a successful login finishes back to the caller instead of opening
 * MainActivity.
 */
package tr.talrolor.idc

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import cn.pedant.SweetAlert.SweetAlertDialog
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.apis.RequestResponse
import tr.talrolor.idc.apis.UserLoginResponse
import tr.talrolor.idc.helpers.dialPhoneNumber
import tr.talrolor.idc.helpers.showAlertDialog
import tr.talrolor.idc.model.LoginModel

/**
 * A login screen that offers login via mobile number/password.
 */
class LoginActivity : AppCompatActivity() {

    // Progress indicator shown while a request is running.
    private var hud: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Built once here and reused by both requests. Creating it does not show it; show and
        // dismiss happen around each call.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
        // Pressing done or Enter in the password field submits the form, and IME_NULL covers a
        // hardware Enter key. Returning true consumes the event, while false leaves other editor
        // actions to their default handling.
        password.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@setOnEditorActionListener true
            }
            false
        }

        email_sign_in_button.setOnClickListener { attemptLogin() }
        // Leaves without logging in: this screen is finished and MainActivity is opened, so Back
        // will not return here.
        skipButton.setOnClickListener {
            finish()
            startActivity(Intent(this,MainActivity::class.java))
        }
        email_sign_up_button.setOnClickListener { startActivity(Intent(this, SignupCustomer::class.java)) }
        forgetPwd.setOnClickListener { forgotPassword() }
        // callingActivity is set only when this screen was launched with startActivityForResult,
        // so in that flow the user can neither register nor skip from here.
        if (callingActivity !=null){
            email_sign_up_button.visibility = View.GONE
            skipButton.visibility = View.GONE
        }
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid phone number, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin() {

        // Reset errors.
        mobileNumber.error = null
        password.error = null

        // Store values at the time of the login attempt.
        val phoneStr = mobileNumber.text.toString()
        val passwordStr = password.text.toString()

        var cancel = false
        var focusView: View? = null

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(passwordStr) && !isPasswordValid(passwordStr)) {
            password.error = getString(R.string.error_invalid_password)
            focusView = password
            cancel = true
        }

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phoneStr)) {
            mobileNumber.error = getString(R.string.error_field_required)
            focusView = mobileNumber
            cancel = true
        } else if (!isPhoneValid(phoneStr)) {
            mobileNumber.error = getString(R.string.error_invalid_phone)
            focusView = mobileNumber
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView?.requestFocus()
        } else {
            // Perform the login only when a network connection is available.
            if(Utility.isConnected(this)){
                userLogin()
            }else{
                showAlertDialog(this,getString(R.string.internetWarning))
            }
        }
    }

    private fun isPhoneValid(phoneNumber: String): Boolean {
        // Only length is checked, not digits: "0555123456" (10 chars) passes and "12345" fails.
        return phoneNumber.length >= 10
    }

    private fun isPasswordValid(password: String): Boolean {
        return password.length > 4
    }

    /**
     * Reads both fields again rather than taking the values from attemptLogin; they match because
     * this is called synchronously right after validation.
     */
    private fun userLogin(){
        val ai = ApiInterface.create()
        val phoneNumberStr = mobileNumber.text.toString()
        val passwordStr = password.text.toString()
        val call = ai.loginUser(LoginModel(phoneNumberStr, passwordStr))
        hud?.show()
        call.enqueue(object : Callback<UserLoginResponse> {
            override fun onResponse(call: Call<UserLoginResponse>, response: Response<UserLoginResponse>?) {
                hud?.dismiss()
                if(response != null){
                    // A response with no body is passed to onFailure wrapped in an HttpException,
                    // so the user sees the same retry message as for a network error.
                    val loginResponse = response.body() ?: return onFailure(call, HttpException(response))
                    // Only status 1 counts as success; any other or missing status shows the
                    // server's message instead.
                    if(loginResponse.status != null && loginResponse.status == 1){
                        val userDetails = loginResponse.userDetail!!
                        if(userDetails.isEmpty()){
                            showAlertDialog(this@LoginActivity,"User not Found")
                        }else{

                            //save user details to shared preferences for later use
                            val sharedPref = getSharedPreferences("prefsName", MODE_PRIVATE).edit()
                            sharedPref.putInt("customerId", userDetails[0].customerId!!)
                            sharedPref.putString("name", userDetails[0].name)
                            sharedPref.putString("mobileNumber", userDetails[0].mobileNumber!!)
                            sharedPref.putString("email", userDetails[0].email!!)
                            sharedPref.putString("userImage", userDetails[0].userImage ?: "")
                            sharedPref.putString("password", password.text.toString())
                            sharedPref.apply()
                            // When started for a result, finish alone returns to the caller;
                            // otherwise MainActivity becomes the next screen.
                            if (callingActivity == null) {
                                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                            }
                            finish()

                        }
                    }else{
                        showAlertDialog(this@LoginActivity,loginResponse.message!!)
                    }
                }
            }
            override fun onFailure(call: Call<UserLoginResponse>, t: Throwable) {
                hud?.dismiss()
                showAlertDialog(this@LoginActivity,getString(R.string.retrymessage))
            }
        })
    }

    private fun forgotPassword(){
        //check for phone number
        val phoneNumberField = mobileNumber
        // Uses the same ten-character length rule as login; the password field plays no part here.
        if (!isPhoneValid(phoneNumberField.text.toString())){
            phoneNumberField.error = getString(R.string.error_invalid_phone)
            phoneNumberField?.requestFocus()
        }else{
            val ai = ApiInterface.create()
            val call = ai.forgotPassword(phoneNumberField.text.toString())
            hud?.show()
            call.enqueue(object : Callback<RequestResponse> {
                override fun onResponse(call: Call<RequestResponse>, response: Response<RequestResponse>?) {
                    hud?.dismiss()
                    if(response != null) {
                        val requestResponse = response.body() ?: return onFailure(call, HttpException(response))
                        // Status 1 means the reset was handled, and the server's message is shown;
                        // any other status offers the user a phone call instead.
                        if(requestResponse.status != null && requestResponse.status == 1) {
                            showAlertDialog(this@LoginActivity, requestResponse.message!!)
                        }else{
                            showCallForNumber()
                        }
                    }else{
                        // A null response here shows the retry message, the same one onFailure
                        // uses.
                        showAlertDialog(this@LoginActivity, getString(R.string.retrymessage))
                    }
                }
                override fun onFailure(call: Call<RequestResponse>, t: Throwable) {
                    hud?.dismiss()
                    showAlertDialog(this@LoginActivity, getString(R.string.retrymessage))
                }
            })
        }
    }

    /**
     * The "Call Us" action is wired as the dialog's cancel button; it dismisses the dialog and
     * then dials the number from the dial_phone string resource.
     */
    private fun showCallForNumber() {
        val errorDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Please call us for password reset")
                .setConfirmText("No")
                .setCancelButton("Call Us", SweetAlertDialog.OnSweetClickListener {
                    sweetAlertDialog -> sweetAlertDialog.dismiss()
                    dialPhoneNumber(this, getString(R.string.dial_phone))
                })
        errorDialog.show()
    }
}
