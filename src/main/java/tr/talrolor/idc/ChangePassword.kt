/*
 * Lets a signed-in customer change their password. The button's click listener checks the old, new
 * and confirm fields and marks each failing field with an error. Only when no check fails does it
 * call changePassword, which sends the customer id from the "prefsName" preferences along with the
 * new and old passwords. A progress HUD built in onCreate is shown while the request runs and
 * dismissed by either callback. A status of 1 shows a success dialog that closes the screen; any
 * other result shows the server's message or a retry prompt.
 */
package tr.talrolor.idc

import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.kaopiz.kprogresshud.KProgressHUD
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.apis.RequestResponse
import tr.talrolor.idc.helpers.showAlertDialog

class ChangePassword : AppCompatActivity() {
    private var hud: KProgressHUD? = null
    private var sharedPref: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        sharedPref = getSharedPreferences("prefsName", MODE_PRIVATE)
        // Built once here and reused by changePassword, which shows it just before enqueuing the
        // request.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        val toolbarTv = myToolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTv.text = (getString(R.string.change_password))

        // Add Back Button to the action bar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        findViewById<Button>(R.id.changePwd_button).setOnClickListener {
            var password = findViewById<AppCompatEditText>(R.id.password).text.toString().trim()
            val oldPassword = findViewById<AppCompatEditText>(R.id.oldPassword).text.toString().trim()
            // Any failed check sets this, but all three checks still run, so every bad field gets
            // its error in one pass.
            var cancel = false
            // An empty string also fails isPasswordValid, so the inner check alone decides; both
            // "" and "abcd" get the error.
            if (TextUtils.isEmpty(oldPassword) || !isPasswordValid(oldPassword)) {
                if (!isPasswordValid(oldPassword)) {
                    findViewById<AppCompatEditText>(R.id.oldPassword).error = getString(R.string.validmessage)

                    cancel = true
                }
            }
            if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
                if (!isPasswordValid(password)) {
                    findViewById<AppCompatEditText>(R.id.password).error = getString(R.string.validmessage)

                    cancel = true
                }

            }
                // Compares the trimmed new password with the untrimmed confirm text, so "secret1 "
                // in the confirm field does not match "secret1".
                if (password != findViewById<AppCompatEditText>(R.id.confirmPassword).text.toString()) {
                    findViewById<AppCompatEditText>(R.id.confirmPassword).error = getString(R.string.pwdNotMatch)
                    cancel = true

            }

            if (!cancel) {
                changePassword()
            }
        }
    }

    /**
     * A password counts as valid only with more than 4 characters: "abcd" fails and "abcde"
     * passes.
     */
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 4
    }

    private fun changePassword() {
        val apiService = ApiInterface.create()
        // The confirm field is sent as the new password, and the match check above makes it equal
        // to the trimmed new password. The customer id is 0 if none is stored.
        val requestResponseCall = apiService.updateCustomerPassword(sharedPref!!.getInt("customerId", 0), findViewById<AppCompatEditText>(R.id.confirmPassword).text.toString().trim(),findViewById<AppCompatEditText>(R.id.oldPassword).text.toString())
        if (hud != null) {
            hud!!.show()
        }
        requestResponseCall.enqueue(object : Callback<RequestResponse> {
            override fun onResponse(call: Call<RequestResponse>, response: Response<RequestResponse>?) {
                if (hud != null) {
                    hud!!.dismiss()
                }
                if (response != null) {
                    // A missing body goes to onFailure wrapped in an HttpException, so the user
                    // sees the generic retry message.
                    val requestResponse = response.body() ?: return onFailure(call, HttpException(response))
                    if (requestResponse.getStatus() != null && requestResponse.getStatus() == 1) {
                        SweetAlertDialog(this@ChangePassword, SweetAlertDialog.SUCCESS_TYPE)
                                .setContentText("Password Changed Successfully")
                                .setConfirmClickListener { sweetAlertDialog ->
                                    sweetAlertDialog.dismiss()
                                    finish()
                                }
                                .show()
                    } else {
                        // Any status other than 1, including null, shows the message returned by
                        // the server.
                        showAlertDialog(requestResponse.getMessage()!!)
                    }
                }
            }

            override fun onFailure(call: Call<RequestResponse>, t: Throwable) {
                if (hud != null) {
                    hud!!.dismiss()
                }
                showAlertDialog(getString(R.string.retrymessage))
            }
        })
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return true
    }
}
