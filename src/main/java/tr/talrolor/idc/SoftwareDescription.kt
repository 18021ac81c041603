/*
 * Shows the details of one product for a service and lets the user go on to request a demo of it.
 * `onCreate` reads the admin id, phone, service name and service id from the launching intent,
 * titles the toolbar with the service name and wires the demo button. It then starts the product
 * request. When a non-empty product list comes back, `productData` holds its first entry and
 * `addData` copies that entry's fields into the views. The progress HUD is shown for the request
 * and dismissed in both callbacks.
 */
package tr.talrolor.idc

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.TextView

import com.bumptech.glide.Glide
import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.android.synthetic.main.activity_software_description.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.model.ProductResponse
import tr.talrolor.idc.model.Products

class SoftwareDescription : AppCompatActivity() {
    /**
     * Read from the intent, defaulting to 0 when the extra is absent; the product request and the
     * demo screen both use it.
     */
    var serviceId=0
    private var serviceName: String=""
    private var phone: String=""
    private var adminId: Int=0
    private var productData: Products?=null
    private var hud: KProgressHUD?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_software_description)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setDimAmount(0.5f)
        adminId = intent.getIntExtra("adminId", 0)
        // These two extras are expected to be present, since they are assigned to non-null String
        // fields.
        phone = intent.getStringExtra("phone")
        serviceName = intent.getStringExtra("serviceName")
        toolbarTitle.text =serviceName
        serviceId = intent.getIntExtra("serviceId", 0)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
        // The demo screen receives the same four values this screen was started with.
        findViewById<AppCompatButton>(R.id.requestDemo).setOnClickListener {
            val intent = Intent(this, RequestDemo::class.java)
            intent.putExtra("serviceId", serviceId)
            intent.putExtra("serviceName", serviceName)
            intent.putExtra("adminId", adminId)
            intent.putExtra("phone", phone)
            startActivity(intent)
        }
        // Started last, because the request needs `serviceId`, which is set above.
        getProductDescription()
    }
    private fun addData() {
        // Only called after `productData` has been assigned from a non-empty list, so the `!!`
        // reads hold. The image URL is the API base URL, then "images/", then the product's image
        // name.
        Glide.with(this).load(ApiInterface.baseUrl + "images/" + productData!!.productImage).into(brandImage)
        itemName.text= productData!!.companyName
        itemPrice.text ="Rs."+productData!!.price.toString()
        warrenty.text = productData!!.warrenty
        description.text = productData!!.productDescription
        // The button label is replaced only once product data has arrived.
        requestDemo.text = "Book a Demo"
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Returning true marks the Up arrow as handled, so the activity just closes.
                true;
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    private fun getProductDescription(){
        val ai = ApiInterface.create()
        val call = ai.serviceProducts(serviceId)
        hud?.show()
        // Retrofit runs the call in the background and delivers these callbacks on the main
        // thread, so `addData` can update views directly.
        call.enqueue(object : Callback<ProductResponse> {
            override fun onResponse(
                call: Call<ProductResponse>,
                response: Response<ProductResponse>?
            ) {
                hud?.dismiss()
                if (response != null) {
                    val requestResponse = response.body()
                    val productList = requestResponse?.productList
                    // Only show details when the service has at least one product
                    if (productList != null && productList.isNotEmpty()) {
                        // Only the first product of the list is displayed; any others are ignored.
                        productData = productList[0]
                        addData()
                    }
                }
            }

            override fun onFailure(call: Call<ProductResponse>, t: Throwable) {
                hud?.dismiss()
                // A failed request is only logged, and the screen keeps its layout defaults.
                Log.d("MainActivity", "" + t.toString())
            }
        })
    }
}
