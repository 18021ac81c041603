/*
 * Lets a customer send a complaint about one service, or call the service by phone. onCreate reads
 * the service and contact details from the launching intent and wires two buttons. The floating
 * button dials the phone number. The send button checks the message and the connection before
 * calling requestComplaint, which needs a customerId stored in shared preferences; without one, a
 * dialog offers sign-in or sign-up instead of sending. A successful reply shows a thank-you dialog
 * that closes the screen, and any error shows a retry message.
 */
package tr.talrolor.idc

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.android.synthetic.main.activity_request_complaint.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.apis.RequestResponse
import tr.talrolor.idc.helpers.dialPhoneNumber
import tr.talrolor.idc.helpers.showAlertDialog
import tr.talrolor.idc.model.ComplaintModel

class RequestComplaint : AppCompatActivity() {
    private var serviceId = 0
    /**
     * Set in onCreate; requestComplaint uses !! on it, so that method must not run before
     * onCreate.
     */
    private var sharedPref: SharedPreferences? = null
    var hud: KProgressHUD? = null
    private var adminId = 0
    private var phone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_complaint)
        sharedPref = getSharedPreferences(
                "prefsName", Context.MODE_PRIVATE)
        serviceId = intent.getIntExtra("serviceId", 0)
        // serviceName is the layout's view here, and its text is later copied into the toolbar
        // title.
        serviceName.text = intent.getStringExtra("serviceName")
        adminId = intent.getIntExtra("adminId", 0)
        // The !! makes a launch without a phone extra throw here; this value is what the floating
        // button dials.
        phone = intent.getStringExtra("phone")!!
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
        setSupportActionBar(toolbar)
        val mTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        mTitle.text = serviceName.text
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        fab.setOnClickListener { dialPhoneNumber(this@RequestComplaint, phone) }
        sendComplaint.setOnClickListener {
            val message = messageView.text.toString()
            // The trim applies only to this check, so a message of nothing but spaces is rejected,
            // while requestComplaint reads the view again and sends the untrimmed text.
            if (TextUtils.isEmpty(message.trim())) {
                messageView.error = getString(R.string.validmessage)
            } else {
                // Connectivity is checked before the sign-in check in requestComplaint, so an
                // offline user gets the internet warning even when not signed in.
                if (Utility.isConnected(this@RequestComplaint)) {
                    requestComplaint()
                } else {
                    showAlertDialog(this@RequestComplaint, getString(R.string.internetWarning))
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    /**
     * Both buttons open their screen with request code 100. requestComplaint has already returned
     * by the time either one runs, so nothing here resends the complaint.
     */
    private fun showLoginDialog() {
        SweetAlertDialog(this@RequestComplaint, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("You are not a registered user!")
                .setConfirmText("SignIn")
                .setConfirmClickListener { sweetAlertDialog ->
                    sweetAlertDialog.dismiss()
                    val intent1 = Intent(this@RequestComplaint, LoginActivity::class.java)
                    startActivityForResult(intent1, 100)
                }
                .setCancelButton("SignUp") { sDialog ->
                    sDialog.dismiss()
                    val intent = Intent(this@RequestComplaint, SignupCustomer::class.java)
                    startActivityForResult(intent, 100)
                }
                .show()
    }

    private fun requestComplaint() {
        // The presence of a stored customerId is the only sign-in test; without it, the send stops
        // before any request is built.
        if (!sharedPref!!.contains("customerId")) {
            showLoginDialog()
            return
        }
        // The contains check above means getInt returns the stored id here, not its default of 0.
        val call = ApiInterface.create().requestComplaint(
                ComplaintModel(serviceId, messageView.text.toString(), sharedPref!!.getInt("customerId", 0), adminId))
        hud?.show()
        call.enqueue(object : Callback<RequestResponse> {
            override fun onResponse(call: Call<RequestResponse>, response: Response<RequestResponse>?) {
                hud?.dismiss()
                if (response != null) {
                    val resource = response.body() ?: return onFailure(call, HttpException(response))
                    // A status of 1 means accepted; any other value shows the server's message,
                    // which must be non-null.
                    val status = resource.status
                    // Only an exact 1 counts as success; a status of 0 or 2, for example, goes to
                    // the else branch.
                    if (status == 1) {
                        SweetAlertDialog(this@RequestComplaint, SweetAlertDialog.SUCCESS_TYPE)
                                .setContentText(getString(R.string.thanksmsg))
                                .setConfirmClickListener { sweetAlertDialog ->
                                    sweetAlertDialog.dismiss()
                                    // The screen closes only when the confirm button of the
                                    // success dialog is tapped.
                                    finish()
                                }
                                .show()
                    } else {
                        showAlertDialog(this@RequestComplaint, resource.message!!)
                    }
                }
            }

            override fun onFailure(call: Call<RequestResponse>, t: Throwable) {
                hud?.dismiss()
                // Network errors and null bodies both end here with the same retry message.
                showAlertDialog(this@RequestComplaint, getString(R.string.retrymessage))
            }
        })
    }
}
