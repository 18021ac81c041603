/*
 * Lets a user send a free-text demo request for one service and call a phone number, both taken
 * from the launching intent. Tapping send checks the message and connectivity. requestDemo then
 * looks for a stored customerId in the "prefsName" preferences. Without one, a dialog offers
 * LoginActivity or SignupCustomer, each started for result. With one, a RequestModel is posted
 * through Retrofit behind a progress HUD, and the callback shows either a thank-you dialog that
 * closes the activity or an alert.
 */
package tr.talrolor.idc

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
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
import tr.talrolor.idc.helpers.dialPhoneNumber
import tr.talrolor.idc.helpers.showAlertDialog
import tr.talrolor.idc.model.RequestModel

class RequestDemo : AppCompatActivity() {

    /**
     * Built once in onCreate and shown and dismissed around each request.
     */
    private var hud: KProgressHUD? = null
    private var sharedPref: SharedPreferences? = null
    /**
     * serviceId and adminId are copied from intent extras and default to 0 when the extra is
     * absent.
     */
    private var serviceId: Int = 0
    private var adminId: Int = 0
    /**
     * Number dialed by the floating action button.
     */
    private var phone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_demo)

        // SignupCustomer writes to the same preferences name and mode, so a customerId it saves
        // after sign-up is seen by requestDemo.
        sharedPref = getSharedPreferences("prefsName", Context.MODE_PRIVATE)

        serviceId = intent.getIntExtra("serviceId", 0)

        val serviceName = findViewById<TextView>(R.id.serviceName)
        serviceName.text = intent.getStringExtra("serviceName")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        // Half-dimmed indeterminate spinner, only created here and not yet shown.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)

        setSupportActionBar(toolbar)
        val toolbar_title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        adminId = intent.getIntExtra("adminId", 0)

        phone = intent.getStringExtra("phone")

        toolbar_title.setText(R.string.requestdemo)

        // Enables the up arrow, which onOptionsItemSelected handles; the default title is hidden
        // so only toolbar_title shows.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener {
            dialPhoneNumber(this, phone)
        }

        val messageSend = findViewById<Button>(R.id.sendComplaint)
        messageSend.setOnClickListener(View.OnClickListener {
            val messageView = findViewById<AppCompatEditText>(R.id.messageView)
            val message = messageView.text.toString()
            // Trimming makes a whitespace-only message such as "   " count as empty, but
            // requestDemo reads the view again and sends the untrimmed text.
            if (TextUtils.isEmpty(message.trim())) {
                messageView.error = getString(R.string.validmessage)
                return@OnClickListener
            }
            // Connectivity is checked before login state, so an offline user sees the internet
            // warning even when not signed in.
            if (!Utility.isConnected(this)) {
                showAlertDialog(this, getString(R.string.internetWarning))
                return@OnClickListener
            }

            requestDemo()
        })
    }

    /**
     * Every menu item is reported as handled; only the home/up item closes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true // returning true when home or back is clicked
    }

    /**
     * Both buttons dismiss the dialog, then start their activity for result; SignupCustomer relies
     * on the resulting non-null callingActivity to log in and store customerId after registering.
     */
    private fun showLoginDialog() {
        SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("You are not a registered user!")
                .setConfirmText("SignIn")
                .setConfirmClickListener {
                    it.dismiss()
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivityForResult(intent, 100)
                }
                .setCancelButton("SignUp") {
                    it.dismiss()
                    val intent = Intent(this, SignupCustomer::class.java)
                    startActivityForResult(intent, 100)
                }
                .show()
    }

    private fun requestDemo() {
        // Login state is checked on every send, so after signing in from the dialog the next tap
        // goes straight to the request.
        if (!sharedPref!!.contains("customerId")) {
            showLoginDialog()
            return
        }

        val apiInterface = ApiInterface.create()
        // The 0 default for customerId is not reached here, because contains was checked above.
        val requestModel = RequestModel(serviceId, findViewById<AppCompatEditText>(R.id.messageView).text.toString(), sharedPref!!.getInt("customerId", 0),adminId)

        val call: Call<RequestResponse> = apiInterface.requestDemo(requestModel)

        hud?.show()
        call.enqueue(object : Callback<RequestResponse> {

            // The HUD is dismissed first on every path; a null response does nothing further.
            override fun onResponse(call: Call<RequestResponse>, response: Response<RequestResponse>?) {
                hud?.dismiss()

                response?.let {

                    // Retrofit gives no body for non-2xx replies; that case goes to onFailure
                    // wrapped in HttpException, so the user sees the generic retry message instead
                    // of a server message.
                    val demoResponse = response.body() ?: return onFailure(call, HttpException(response))
                    // Status 1 means success; any other status shows the server's message.
                    if (demoResponse.status == 1) {
                        SweetAlertDialog(this@RequestDemo, SweetAlertDialog.SUCCESS_TYPE)
                                .setContentText(getString(R.string.thanksmsg))
                                .setConfirmClickListener {
                                    it.dismiss()
                                    finish()
                                }
                                .show()
                    } else {
                        showAlertDialog(this@RequestDemo, demoResponse.message!!)
                    }

                }
            }

            // Reached from Retrofit on transport errors and from onResponse when the body is
            // missing.
            override fun onFailure(call: Call<RequestResponse>, t: Throwable) {
                hud?.dismiss()
                showAlertDialog(this@RequestDemo, getString(R.string.retrymessage))
            }
        })
    }

}
