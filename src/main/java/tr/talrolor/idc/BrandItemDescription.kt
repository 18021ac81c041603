/*
 * Shows one product passed in by the launching intent. onCreate reads the product, service name,
 * admin id and phone extras, titles the toolbar with the product name, and then fills the detail
 * views through addData. The buy button hands the stored phone to dialPhoneNumber.
 */
package tr.talrolor.idc

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_brand_item_description.*
import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.helpers.dialPhoneNumber
import tr.talrolor.idc.model.Products

class BrandItemDescription : AppCompatActivity() {
    private var productData: Products? = null
    var serviceName: String = ""
    private var adminId: Int = 0
    private var phone: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_item_description)
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        val toolbarTv = myToolbar.findViewById<TextView>(R.id.toolbar_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Order matters here: productData and phone must be set before the toolbar title, addData
        // and the buy listener read them, and each of those reads productData through !!.
        productData = intent.getParcelableExtra("productData")
        serviceName = intent.getStringExtra("serviceName")
        adminId = intent.getIntExtra("adminId",0)
        phone = intent.getStringExtra("phone")
        toolbarTv.text = productData!!.productName
        addData()
        buynow.setOnClickListener{
           dialPhoneNumber(phone)
        }
    }

    private fun addData() {
        // The image URL is the API base URL plus "images/" plus the product's image name, so a
        // product image "p1.jpg" loads from base + "images/p1.jpg".
        Glide.with(this).load(ApiInterface.baseUrl + "images/"+productData!!.productImage).into(brandImage)
        itemName.text = productData!!.companyName
        // The price gets an "Rs." prefix, so a price of 250 reads "Rs.250" here and "Buy For
        // Rs.250" on the button below.
        itemPrice.text =  "Rs."+productData!!.price.toString()
        warrenty.text = productData!!.warrenty
        description.text = productData!!.productDescription
        buynow.text = "Buy For Rs."+productData!!.price.toString()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes this screen, and other items fall through to the
            // default handling.
            android.R.id.home -> {
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
