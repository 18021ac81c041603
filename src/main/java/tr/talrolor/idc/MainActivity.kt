/*
 * Shows the available services as a grid on the home screen, with a navigation drawer and an
 * options menu whose contents depend on what is stored in the "prefsName" shared preferences.
 * onCreate sets up the toolbar, drawer and grid, then fetches services over Retrofit into
 * serviceList. The adapter reads serviceList directly, so the list is changed in place and then
 * followed by notifyDataSetChanged. Tapping a service opens RequestComplaint with that service's
 * fields. Logout clears the stored keys and refreshes the drawer menu, the options menu and the
 * drawer header, since stored keys drive all three.
 */
package tr.talrolor.idc

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.Glide
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import tr.talrolor.idc.adapters.ComplaintAdapter
import tr.talrolor.idc.apis.AllServiceResponse
import tr.talrolor.idc.apis.Allservice
import tr.talrolor.idc.apis.ApiInterface
import tr.talrolor.idc.listeners.RecyclerItemClickListener

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Shared by reference with the adapter and passed whole to OurServices; it starts empty and
     * fills only when the service call returns.
     */
    var serviceList: MutableList<Allservice> = mutableListOf()
    private var mAdapter: ComplaintAdapter? = null
    private var hud: KProgressHUD? = null
    /**
     * Assigned in onCreate before any other use; the later reads use !! and rely on that order.
     */
    var sharedPref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Built once and reused: getAllService shows it, and both Retrofit callbacks dismiss it.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setDimAmount(0.5f)

        sharedPref = getSharedPreferences("prefsName", Context.MODE_PRIVATE)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        val tv = toolbar.findViewById<TextView>(R.id.toolbar_title)
        tv.setText(R.string.complaint)

        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Links the toolbar's drawer button to drawer_layout; syncState makes the icon match
        // whether the drawer is currently open or closed.
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        // The adapter holds the same serviceList instance, so items added later appear after
        // notifyDataSetChanged without building a new adapter.
        mAdapter = ComplaintAdapter(serviceList, this)
        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Runs asynchronously; the grid stays empty until the response arrives.
        getAllService()
        nav_view.setNavigationItemSelectedListener(this)

        recyclerView.addOnItemTouchListener(
            RecyclerItemClickListener(
                this, recyclerView,
                object : RecyclerItemClickListener.OnItemClickListener {
                    // position indexes serviceList directly, which matches the adapter's rows
                    // because both use the same list.
                    override fun onItemClick(view: View, position: Int) {
                        val intent = Intent(this@MainActivity, RequestComplaint::class.java)

                        intent.putExtra("serviceId", serviceList[position].serviceId)
                        intent.putExtra("serviceName", serviceList[position].serviceName)
                        intent.putExtra("adminId", serviceList[position].adminId)
                        intent.putExtra("phone", serviceList[position].phone)

                        startActivity(intent)
                    }

                    override fun onLongItemClick(view: View?, position: Int) {
                    }
                })
        )
        // Picks the drawer menu from the saved preferences; logout calls it again to swap menus.
        handleNavigationMenu()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so profile values that other screens save to preferences show up
        // in the header on return.
        handleDataDisplay()
    }

    private fun handleDataDisplay() {
        val headerView = nav_view.getHeaderView(0)
        val navUsername = headerView.findViewById<TextView>(R.id.userName)
        val navUserMail = headerView.findViewById<TextView>(R.id.userEmail)
        val imageView = headerView.findViewById<ImageView>(R.id.imageView)
        // The picture URL is the API base URL, then profilePics/, then the stored "userImage" file
        // name.
        Glide.with(this)
            .load(
                ApiInterface.baseUrl + "profilePics/" + sharedPref!!.getString(
                    "userImage",
                    ""
                )
            )
            .into(imageView)

        navUsername.text = sharedPref!!.getString("name", "")
        navUserMail.text = sharedPref!!.getString("email", "")
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The menu holding the logout item is inflated only when an email is stored, so
     * invalidateOptionsMenu after logout re-runs this and drops it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (sharedPref!!.contains("email")) {
            menuInflater.inflate(R.menu.main, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return if (id == R.id.action_logout) {
            logout()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Clears the menu first because inflateMenu appends items; without the clear, the second call
     * that logout makes would duplicate entries. A stored mobileNumber selects
     * activity_sign_drawer, otherwise activity_main_drawer.
     */
    private fun handleNavigationMenu() {
        val nav_Menu = nav_view.menu
        nav_Menu.clear()
        if (sharedPref!!.contains("mobileNumber")) {
            nav_view.inflateMenu(R.menu.activity_sign_drawer)
        } else {
            nav_view.inflateMenu(R.menu.activity_main_drawer)
        }
    }

    /**
     * Asks for confirmation. The button labelled Yes, registered as the cancel button, clears
     * every stored preference. It then rebuilds the drawer menu, the options menu and the header
     * so they match the emptied store.
     */
    private fun logout() {
        SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("Are you sure?")
            .setConfirmText("No")
            .setCancelButton("Yes", object : SweetAlertDialog.OnSweetClickListener{
                override fun onClick(dialog: SweetAlertDialog?) {
                    dialog!!.dismiss()
                    val editor = sharedPref?.edit()
                    editor?.clear()
                    editor?.apply()
                    handleNavigationMenu()
                    invalidateOptionsMenu()
                    handleDataDisplay()
                }
            })
            .show()
    }

    /**
     * Returning false leaves the tapped item unmarked as selected; the drawer closes for every
     * item, including ids not listed here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.contactus -> {
                startActivity(Intent(this, ContactUs::class.java))
            }
            R.id.ourservices -> {
                val complaintIntent = Intent(this, OurServices::class.java)
                // Cast to ArrayList so the list can go in as a parcelable list extra; OurServices
                // reads it back under the same "services" key.
                complaintIntent.putExtra("services", serviceList as ArrayList<Allservice>)
                startActivity(complaintIntent)
            }
            R.id.nav_share -> {
                shareApp()
            }
            R.id.nav_send -> {
                rateApp()
            }
            R.id.changePwd -> {
                startActivity(Intent(this, ChangePassword::class.java))
            }
            R.id.edit_profile -> {
                startActivity(Intent(this, UpdateProfile::class.java))
            }
            R.id.aboutus -> {
                startActivity(Intent(this, AboutUs::class.java))
            }
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return false
    }

    private fun shareApp() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Check out Aap Ka Sewak App at: https://play.google.com/store/apps/details?id=" + packageName
        )
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Share using"))
    }

    private fun rateApp() {
        // The market scheme targets an installed store app; NO_HISTORY keeps that screen out of
        // the back stack once the user leaves it. If no app handles it, the catch opens the same
        // page over http.
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // No market app installed: open the store page in a browser instead
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }

    }

    /**
     * Each call appends to serviceList without clearing it first, so a second call would duplicate
     * entries; here it is called only from onCreate.
     */
    fun getAllService() {
        val apiInterface = ApiInterface.create()
        val call = apiInterface.getAllServices()

        hud?.show()
        call.enqueue(object : Callback<AllServiceResponse> {
            override fun onResponse(call: Call<AllServiceResponse>, response: Response<AllServiceResponse>?) {
                hud?.dismiss()
                if (response != null) {
                    // A response with no body, such as an HTTP error status, is routed to
                    // onFailure as an HttpException so that it is logged the same way as a network
                    // failure.
                    val resource = response.body() ?: return onFailure(call, HttpException(response))
                    serviceList.addAll(resource.allservices!!)
                    mAdapter?.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<AllServiceResponse>, t: Throwable) {
                hud?.dismiss()
                // Failures are only logged; the grid keeps whatever it already showed and the user
                // sees no message.
                Log.d("MainActivity", "" + t.toString())
            }
        })
    }
}
