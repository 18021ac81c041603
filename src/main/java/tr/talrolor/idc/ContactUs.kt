/*
 * Contact screen. The floating button and callToPhone both pass the dial_phone string resource to
 * dialPhoneNumber, and openEmail opens an email composer addressed to the email string resource.
 */
package tr.talrolor.idc

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_contact_us.*
import tr.talrolor.idc.helpers.dialPhoneNumber

class ContactUs : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        val toolbarTv = myToolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTv.setText(R.string.contactus)

        // Add Back Button to the action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        fab.setOnClickListener { view -> dialPhoneNumber(getString(R.string.dial_phone)) }

    }

    /**
     * Public with a single View parameter, which is the signature a layout's android:onClick
     * handler needs; the view itself is not used.
     */
    fun openEmail(v: View) {
        // ACTION_SEND with a text/plain type, wrapped in a chooser, lets the user pick any app
        // that handles plain-text sends. EXTRA_EMAIL must be a String array, which is why arrayOf
        // is used.
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email)))
        i.putExtra(Intent.EXTRA_SUBJECT, "Contact Us")
        i.putExtra(Intent.EXTRA_TEXT, "")
        startActivity(Intent.createChooser(i, "Send email..."))
    }

    fun callToPhone(v: View) {
        dialPhoneNumber(getString(R.string.dial_phone))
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
