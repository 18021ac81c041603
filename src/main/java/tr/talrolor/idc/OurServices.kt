/*
 * Shows the service list handed over by MainActivity in a two-column grid, without fetching
 * anything itself. onCreate sets up a toolbar with an up button, reads the list from the
 * "services" extra and gives it to the adapter. Tapping an item opens ProductList or
 * SoftwareDescription depending on that item's isSoftware value, passing the same four fields
 * either way. Started without the extra, the !! reads throw.
 */
package tr.talrolor.idc

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_our_services.*
import tr.talrolor.idc.adapters.ComplaintAdapter
import tr.talrolor.idc.apis.Allservice
import tr.talrolor.idc.listeners.RecyclerItemClickListener

class OurServices : AppCompatActivity() {
    private var mAdapter: ComplaintAdapter? = null
    /**
     * Filled once in onCreate from the intent; the click handler then reads it by adapter
     * position.
     */
    var serviceList: List<Allservice>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_our_services)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val tv = toolbar.findViewById<TextView>(R.id.toolbar_title)
        tv.setText(R.string.ourservices)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Expects the parcelable list that MainActivity puts under "services"; extras!! throws if
        // the intent carries no extras at all.
        serviceList = intent.extras!!.getParcelableArrayList("services")

        // The adapter gets this exact list, so item positions in the grid match indexes into
        // serviceList in the click handler.
        mAdapter = ComplaintAdapter(serviceList!!, this)

        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.addOnItemTouchListener(
            RecyclerItemClickListener(
                this, recyclerView, object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        // Only an isSoftware value of 0 opens ProductList. A null or any other
                        // value goes to SoftwareDescription.
                        if (serviceList!![position].isSoftware != null && serviceList!![position].isSoftware!!.toInt() == 0) {

                            val intent = Intent(this@OurServices, ProductList::class.java)

                            // Both branches send the same four extras under the same keys, so
                            // either target screen reads serviceId, serviceName, adminId and phone
                            // identically.
                            intent.putExtra("serviceId", serviceList!![position].serviceId)
                            intent.putExtra("serviceName", serviceList!![position].serviceName)
                            intent.putExtra("adminId", serviceList!![position].adminId)
                            intent.putExtra("phone", serviceList!![position].phone)

                            startActivity(intent)
                        } else {

                            val intent = Intent(this@OurServices, SoftwareDescription::class.java)

                            intent.putExtra("serviceId", serviceList!![position].serviceId)
                            intent.putExtra("serviceName", serviceList!![position].serviceName)
                            intent.putExtra("adminId", serviceList!![position].adminId)
                            intent.putExtra("phone", serviceList!![position].phone)

                            startActivity(intent)
                        }
                    }

                    override fun onLongItemClick(view: View?, position: Int) {}
                })
        )
    }

    /**
     * Returns true for every item, so the up arrow finishes this activity and returns to whatever
     * started it, while any other menu item is consumed without action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return true
    }
}
