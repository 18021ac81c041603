/*
 * Shows the products of one service in a two-column grid and opens a detail screen for a tapped
 * product. onCreate reads the service details from the launching intent, hands productList to the
 * adapter and then calls loadProducts. loadProducts fetches the service's products asynchronously,
 * appends them to that list and tells the adapter to redraw. The click handler reads the same list
 * by position, so the grid and the list have to stay in step.
 */
package tr.talrolor.idc

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.android.synthetic.main.activity_product_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import tr.talrolor.idc.adapters.ProductListAdapter
import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.listeners.RecyclerItemClickListener
import tr.talrolor.idc.model.ProductResponse
import tr.talrolor.idc.model.Products

class ProductList : AppCompatActivity() {
    /**
     * Given to the adapter at creation and filled by loadProducts; the click handler indexes it
     * with the tapped grid position.
     */
    var productList = ArrayList<Products>()
    private var mAdapter: ProductListAdapter? = null
    var serviceId = 0
    private var serviceName = ""
    private var adminId = 0
    private var phone = ""
    private var hud: KProgressHUD? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        // Built once here, then shown and dismissed around the request in loadProducts.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val mTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        serviceName = intent.getStringExtra("serviceName")
        adminId = intent.getIntExtra("adminId", 0)
        // The !! makes a launch without a phone extra throw here.
        phone = intent.getStringExtra("phone")!!
        mTitle.text = serviceName
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Read before loadProducts runs, because the request is built from it; a missing extra
        // gives 0.
        serviceId = intent.getIntExtra("serviceId", 0)
        mAdapter = ProductListAdapter(productList, this@ProductList)
        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        // Two columns per row.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.itemAnimator = DefaultItemAnimator()
        loadProducts()
        recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, recyclerView, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Forwards the tapped product along with the service name, admin id and phone this
                // screen received, so the detail screen gets the same context.
                val i = Intent(this@ProductList, BrandItemDescription::class.java)
                i.putExtra("productData", productList[position])
                i.putExtra("serviceName", serviceName)
                i.putExtra("adminId", adminId)
                i.putExtra("phone", phone)
                startActivity(i)
            }

            override fun onLongItemClick(view: View?, position: Int) {}
        }))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the toolbar up button is handled, but true is returned for every item, so all
            // of them count as consumed.
            android.R.id.home -> finish()
        }
        return true
    }

    private fun loadProducts() {
        // The call is queued rather than run inline; the spinner stays up until one of the
        // callbacks dismisses it.
        val call = ApiInterface.create().serviceProducts(serviceId)
        hud?.show()
        call.enqueue(object : Callback<ProductResponse> {
            override fun onResponse(call: Call<ProductResponse>, response: Response<ProductResponse>?) {
                hud?.dismiss()
                if (response != null) {
                    // A missing body is wrapped in an HttpException and passed to onFailure, so
                    // both error paths end in the same log line.
                    val resource = response.body() ?: return onFailure(call, HttpException(response))
                    // Appends rather than replaces, so each call adds to what is listed. A reply
                    // without a product list throws here.
                    productList.addAll(resource.productList!!)
                    mAdapter?.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<ProductResponse>, t: Throwable) {
                hud?.dismiss()
                // Failures are only logged; the grid keeps whatever it already shows.
                Log.d("MainActivity", "" + t.toString())
            }
        })
    }
}
