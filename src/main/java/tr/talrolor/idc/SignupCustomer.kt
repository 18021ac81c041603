/*
 * Registers a new customer from a name, phone, password and a type picked in a spinner, posting
 * them through Retrofit behind a progress HUD. signUpCustomer runs checkValidation first and stops
 * at the first bad field. On a status-1 reply it either just closes, when the activity was started
 * without a result request, or chains into userLogin with the same phone and password. userLogin
 * stores the first returned user's details in the "prefsName" preferences, which RequestDemo reads
 * for customerId, then closes. Each network callback dismisses the HUD first and shows a generic
 * retry alert when there is no body or the call fails.
 */
package tr.talrolor.idc

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import com.kaopiz.kprogresshud.KProgressHUD

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.apis.RequestResponse
import tr.talrolor.idc.apis.UserDetail
import tr.talrolor.idc.apis.UserLoginResponse
import tr.talrolor.idc.helpers.printLog
import tr.talrolor.idc.helpers.showAlertDialog
import tr.talrolor.idc.helpers.toast
import tr.talrolor.idc.model.LoginModel
import tr.talrolor.idc.model.SignUpModel

class SignupCustomer : AppCompatActivity() {
    /**
     * Created in onCreate and shown for both the sign-up call and the follow-up login call.
     */
    private var hud: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_customer)

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val toolbar_title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar_title.setText(R.string.action_sign_up)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true);

        val buttonRegister = findViewById<Button>(R.id.sign_up_button)
        buttonRegister.setOnClickListener { signUpCustomer() }

        val typeSpinner = findViewById<Spinner>(R.id.typeSpinner)
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>) {}

            override fun onItemSelected(adapterView: AdapterView<*>, view: View, spinnerPosition: Int, id: Long) {
            }

        }
    }

    /**
     * Returns true when input is invalid, so callers stop on true. Fields are checked in the order
     * name, phone, password, type, and only the first failure is flagged and focused.
     */
    private fun checkValidation(): Boolean {
        val name = findViewById<AppCompatEditText>(R.id.name).text.toString()
        val phone = findViewById<AppCompatEditText>(R.id.mobileNumber).text.toString()
        val password = findViewById<AppCompatEditText>(R.id.password).text.toString()

        var cancel = false
        var focusView: View? = null

        if (TextUtils.isEmpty(name)) {
            findViewById<AppCompatEditText>(R.id.name).error = getString(R.string.error_invalid_name)
            focusView = findViewById(R.id.name)
            cancel = true
        } else if (TextUtils.isEmpty(phone)) {
            findViewById<AppCompatEditText>(R.id.mobileNumber).error = getString(R.string.error_field_required)
            focusView = findViewById(R.id.mobileNumber)
            cancel = true
        } else if (!isPhoneValid(phone)) {
            findViewById<AppCompatEditText>(R.id.mobileNumber).error = getString(R.string.error_invalid_phone)
            focusView = findViewById(R.id.mobileNumber)
            cancel = true
        } else if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            findViewById<AppCompatEditText>(R.id.password).error = getString(R.string.error_invalid_password)
            focusView = findViewById(R.id.password)
            cancel = true
        } else if (findViewById<Spinner>(R.id.typeSpinner).selectedItemPosition == 0) {
            cancel = true
            toast(this, "Please select customer type")
        }

        if (cancel) {
            focusView?.requestFocus()
        }
        return cancel
    }

    /**
     * Only length is checked: "123456789" (9 characters) fails and "1234567890" passes; the
     * characters themselves are not checked.
     */
    private fun isPhoneValid(phoneNumber: String): Boolean {
        return phoneNumber.length >= 10
    }

    /**
     * Needs at least 5 characters: "abcd" fails and "abcde" passes.
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 4
    }

    /**
     * Every menu item is reported as handled; only home/up finishes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true // returning true when home or back is clicked
    }

    private fun signUpCustomer() {
        // checkValidation returns true when a field failed, so nothing is sent in that case.
        if (this.checkValidation()) return
        val apiInterface = ApiInterface.Factory.create()
        // The selected spinner index, at least 1 once validation passes, is the first value
        // passed; all fields are read from the views again rather than reused from
        // checkValidation.
        val call: Call<RequestResponse> = apiInterface.signUpCustomer(SignUpModel(
                findViewById<Spinner>(R.id.typeSpinner).selectedItemPosition,
                findViewById<AppCompatEditText>(R.id.mobileNumber).text.toString(),
                "",
                findViewById<AppCompatEditText>(R.id.password).text.toString(),
                findViewById<AppCompatEditText>(R.id.name).text.toString()
        )
        )
        hud?.show()
        call.enqueue(object : Callback<RequestResponse> {

            override fun onResponse(call: Call<RequestResponse>, response: Response<RequestResponse>?) {
                hud?.dismiss()
                response?.let {
                    // A missing body goes to onFailure as an HttpException, which shows the retry
                    // alert.
                    val signUpResponse = response.body() ?: return onFailure(call, HttpException(response))
                    printLog(this@SignupCustomer, "loss", "$signUpResponse")
                    if (signUpResponse.status == 1) {
                        // callingActivity is non-null only when this screen was started for
                        // result, as RequestDemo's login dialog does; in that case the new account
                        // is logged in so customerId is stored before returning.
                        if (callingActivity == null) {
                            finish()
                        } else {
                            userLogin()
                        }
                    } else {
                        // Any status other than 1 shows the server's message and keeps the form
                        // open.
                        showAlertDialog(this@SignupCustomer, signUpResponse.message!!)
                    }
                }
            }

            override fun onFailure(call: Call<RequestResponse>, t: Throwable) {
                hud?.dismiss()
                showAlertDialog(this@SignupCustomer, getString(R.string.retrymessage))
            }
        })

    }

    /**
     * Logs in with the phone and password still in the form, so it depends on the views holding
     * the values just registered.
     */
    private fun userLogin() {
        val apiInterface = ApiInterface.Factory.create()
        val loginModel = LoginModel(findViewById<AppCompatEditText>(R.id.mobileNumber).text.toString(),
                findViewById<AppCompatEditText>(R.id.password).text.toString())
        val call: Call<UserLoginResponse> = apiInterface.loginUser(loginModel)

        hud?.show()
        call.enqueue(object : Callback<UserLoginResponse> {

            override fun onResponse(call: Call<UserLoginResponse>, response: Response<UserLoginResponse>?) {
                hud?.dismiss()

                response?.let {

                    val loginResponse = response.body() ?: return onFailure(call, HttpException(response))

                    if (loginResponse.status == 1) {
                        val userDetail: List<UserDetail> = loginResponse.userDetail!!
                        // A status-1 reply with an empty list is treated as user not found and
                        // leaves the activity open.
                        if (userDetail.isEmpty()) {
                            showAlertDialog(this@SignupCustomer, "User not Found")
                        } else {
                            // Only the first user in the list is stored, and a null image becomes
                            // an empty string. apply writes to disk asynchronously, but the
                            // in-memory values are visible at once to later reads in the same
                            // process.
                            getSharedPreferences("prefsName", Context.MODE_PRIVATE).edit().apply {
                                putInt("customerId", userDetail[0].customerId!!)
                                putString("name", userDetail[0].name)
                                putString("mobileNumber", userDetail[0].mobileNumber!!)
                                putString("email", userDetail[0].email!!)
                                putString("userImage", userDetail[0].userImage ?: "")
                                apply()
                            }

                            // Closing returns to the caller. RequestDemo does not handle the
                            // result, so its next send finds customerId in preferences.
                            finish()
                        }
                    } else {
                        showAlertDialog(this@SignupCustomer, loginResponse.message!!)
                    }

                }
            }

            // Covers transport failures and the missing-body paths above.
            override fun onFailure(call: Call<UserLoginResponse>, t: Throwable) {
                hud?.dismiss()
                showAlertDialog(this@SignupCustomer, getString(R.string.retrymessage))
            }
        })

    }
}
