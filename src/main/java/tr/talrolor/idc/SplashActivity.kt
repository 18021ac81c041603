/*
 * Decides, after a short splash delay, whether to sign the user in automatically or send them to
 * the login screen. If a mobile number is stored in the "prefsName" preferences, `userLogin` posts
 * the stored number and password. A successful login saves the returned user's details and opens
 * `MainActivity`. A status other than 1, or an empty user list, leads to `openLogin`, which wipes
 * the preferences. A network or HTTP failure instead reveals the retry button, which repeats the
 * login after a connectivity check.
 */
package tr.talrolor.idc

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.android.synthetic.main.activity_splash.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.apis.UserLoginResponse
import tr.talrolor.idc.helpers.showAlertDialog
import tr.talrolor.idc.model.LoginModel

class SplashActivity : AppCompatActivity() {
    private var hud: KProgressHUD?=null
    /**
     * Opened in `onCreate` before the delayed check runs, which is why later `!!` reads are
     * expected to hold; it is the same file that `userLogin` writes and `openLogin` clears.
     */
    var pref: SharedPreferences?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        pref = getSharedPreferences("prefsName", Context.MODE_PRIVATE)
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setDimAmount(0.5f)
        // The button is made visible only by `onFailure`, so retries happen after a failed login
        // attempt.
        retry_button.setOnClickListener {
            if (Utility.isConnected(this)) {
                userLogin()
            } else {
                showAlertDialog(
                    this, getString(R.string.internetWarning)
                )
            }
        }
        // Runs 2000 ms after creation; the presence of the "mobileNumber" key alone decides
        // between auto-login and the login screen.
        Handler().postDelayed({
            if (pref!!.contains("mobileNumber")) {
                if (Utility.isConnected(this)) {
                    userLogin()
                } else {
                    showAlertDialog(
                        this, getString(R.string.internetWarning)
                    )
                }
            } else {
                openLogin()
            }
        }, 2000)
    }
    private fun userLogin() {

    val apiInterface = ApiInterface.create()
        // A missing number or password is sent as an empty string.
        val call = apiInterface.loginUser(LoginModel( pref!!.getString("mobileNumber", ""), pref!!.getString("password", "")))
        hud?.show()
        call.enqueue(object : Callback<UserLoginResponse> {
            override fun onResponse(
                call: Call<UserLoginResponse>,
                response: Response<UserLoginResponse>?
            ) {
                hud?.dismiss()
                if (response != null) {
                    // A null body, as for a non-2xx reply, is routed to `onFailure` with an
                    // `HttpException`, so the user gets a retry rather than being logged out.
                    val loginResponse = response.body() ?: return onFailure(call, HttpException(response))
                    // A null status also takes this branch, because `null != 1`; the stored
                    // credentials are then cleared by `openLogin`.
                    if (loginResponse.status?.toInt() != 1) {
                        openLogin()
                    } else {
                        val userData=loginResponse.userDetail!!
                        if (userData.isEmpty()){
                            openLogin()
                        }
                        else{
                            val sharedPreferences = getSharedPreferences("prefsName", Context.MODE_PRIVATE).edit()
                            // Only the first user record is saved, and its customerId,
                            // mobileNumber and email must be non-null. The "password" key is not
                            // rewritten here, so the stored one is kept for the next launch.
                            sharedPreferences.putInt("customerId", userData[0].customerId!!)
                            sharedPreferences.putString("name", userData[0].name)
                            sharedPreferences.putString("mobileNumber", userData[0].mobileNumber!!)
                            sharedPreferences.putString("email", userData[0].email!!)
                            sharedPreferences.putString("userImage", userData[0].userImage ?: "")
                            sharedPreferences.apply()
                            val intent = Intent(
                                this@SplashActivity,
                                MainActivity::class.java
                            )
                            startActivity(intent)
                            // Finishing removes the splash from the back stack, so Back from
                            // `MainActivity` does not return here.
                            finish()
                        }
                    }
                }
            }
            override fun onFailure(call: Call<UserLoginResponse>, t: Throwable) {
                hud?.dismiss()
                // Stored credentials are kept on failure, so a retry uses them again.
                retry_button.visibility=View.VISIBLE
            }
        })
    }
    private fun openLogin() {
        // Clears every key in the file, credentials included, so the next launch goes straight to
        // the login screen.
        pref?.edit()?.clear()?.apply()
        finish()
        startActivity(
            Intent(
                this,
                LoginActivity::class.java
            )
        )
    }
}
