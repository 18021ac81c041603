/*
 * Tests of the catalogue screens: the home grid of services, our services, a service's products
 * and their details, software with its demo, and sending a complaint or demo request. Services
 * pass between screens as intent extras built by service(), where the admin and phone derive from
 * the id, so assertExtras can check that each hop carried them intact. Sent complaints and demos
 * are read back from the Backend's lists. Error replies, guests and being offline are checked to
 * send nothing or to ask for a retry.
 */
package tr.talrolor.idc

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.pedant.SweetAlert.R.id.cancel_button
import cn.pedant.SweetAlert.R.id.confirm_button
import cn.pedant.SweetAlert.R.id.title_text
import kotlinx.android.synthetic.main.activity_brand_item_description.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_request_complaint.*
import kotlinx.android.synthetic.main.activity_software_description.requestDemo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import tr.talrolor.idc.model.ComplaintModel
import tr.talrolor.idc.model.Products
import tr.talrolor.idc.model.RequestModel

class CatalogueTest : AppTest() {

    /**
     * For example, id 1 gives adminId 11 and a phone ending in 11.
     */
    private fun service(id: Int, name: String) = Intent().putExtra("serviceId", id).putExtra("serviceName", name)
        .putExtra("adminId", 10 + id).putExtra("phone", "+9000000000${10 + id}")

    private fun assertExtras(intent: Intent, id: Int, name: String) {
        assertEquals(listOf(id, name, 10 + id, "+9000000000${10 + id}"), listOf(intent.getIntExtra("serviceId", 0),
            intent.getStringExtra("serviceName"), intent.getIntExtra("adminId", 0), intent.getStringExtra("phone")))
    }

    private fun grid(activity: Activity, size: Int): RecyclerView {
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Items arrive from the backend after the screen starts, so this waits until the adapter
        // holds the expected count.
        waitFor { grid.adapter!!.itemCount == size }
        return grid
    }

    /**
     * Reads every position through the layout manager, so all items must be laid out; the short
     * lists here are.
     */
    private fun RecyclerView.texts(id: Int) =
        (0 until adapter!!.itemCount).map { layoutManager!!.findViewByPosition(it)!!.findViewById<TextView>(id).text.toString() }

    @Test
    fun homeShowsTheServicesAndATapOpensTheirComplaint() {
        signIn()
        val main = start(MainActivity::class.java)
        // The backend serves three services for the home grid.
        val grid = grid(main, 3)
        assertEquals(listOf("Asha", "asha@example.com"), listOf(R.id.userName, R.id.userEmail)
            .map { main.nav_view.getHeaderView(0).findViewById<TextView>(it).text.toString() })
        // Position 1 is the second service, id 2, so the complaint screen receives adminId 12.
        tap(grid, 1)
        assertExtras(assertStarted(main, RequestComplaint::class.java), 2, "Accounting Software")
        assertEquals(listOf("Computer Hardware", "Accounting Software", "Network Setup"), grid.texts(R.id.serviceName))
    }

    @Test
    fun complaintIsSentAndThanked() {
        signIn()
        val complaint = start(RequestComplaint::class.java, service(1, "Computer Hardware"))
        complaint.messageView.setText("The printer jams")
        complaint.sendComplaint.performClick()
        assertEquals(context.getString(R.string.thanksmsg), alert().text())
        // Customer 1 is the one signIn registered, and admin 11 comes from service 1's extras.
        assertEquals(listOf(ComplaintModel(1, "The printer jams", 1, 11)), backend.complaints)
        // Confirming the thank-you dialog closes the screen.
        alert().press(confirm_button)
        assertTrue(complaint.isFinishing)
        // The floating button dials the service's phone from the extras.
        complaint.fab.performClick()
        assertDials(complaint, "+900000000011")
    }

    @Test
    fun complaintAndDemoChecksSendNothing() {
        for (type in listOf(RequestComplaint::class.java, RequestDemo::class.java)) {
            // Each round starts as a guest with no dialog, since the previous round signed in.
            prefs.edit().clear().commit()
            ShadowDialog.reset()
            val screen = start(type, service(2, "Accounting Software"))
            val message = screen.findViewById<TextView>(R.id.messageView)!!
            val send = screen.findViewById<TextView>(R.id.sendComplaint)!!
            // Blank text counts as empty, so only the field error shows.
            message.text = "   "
            send.performClick()
            assertEquals(context.getString(R.string.validmessage), message.error)
            assertNull(ShadowDialog.getLatestDialog())

            message.text = "Please call me"
            send.performClick()
            // A guest is asked to register. Confirming starts login for a result with request code
            // 100, and cancelling starts sign-up.
            assertEquals("You are not a registered user!", alert().text(title_text))
            alert().press(confirm_button)
            val signIn = shadowOf(screen).nextStartedActivityForResult
            assertEquals(LoginActivity::class.java.name to 100, signIn.intent.component!!.className to signIn.requestCode)
            send.performClick()
            alert().press(cancel_button)
            assertEquals(SignupCustomer::class.java.name, shadowOf(screen).nextStartedActivityForResult.intent.component!!.className)

            // Signed in but offline, the send stops at the internet warning.
            signIn()
            offline()
            send.performClick()
            assertEquals(context.getString(R.string.internetWarning), alert().text())
            // Restores a connected network so the next round starts online.
            shadowOf(context.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, 1, 0, true, android.net.NetworkInfo.State.CONNECTED))
        }
        // No round ever delivered a complaint or demo to the backend.
        assertTrue(backend.complaints.isEmpty() && backend.demos.isEmpty())
    }

    @Test
    fun errorStatusesLeaveListsEmptyAndAskForARetry() {
        signIn()
        errorStatus()
        // With error replies, both the home grid and the product list stay empty.
        assertEquals(0, grid(start(MainActivity::class.java), 0).adapter!!.itemCount)
        assertEquals(0, grid(start(ProductList::class.java, service(1, "Computer Hardware")), 0).adapter!!.itemCount)
        waitFor { ShadowLog.getLogsForTag("MainActivity").size == 2 }
        for (type in listOf(RequestComplaint::class.java, RequestDemo::class.java)) {
            val screen = start(type, service(2, "Accounting Software"))
            screen.findViewById<TextView>(R.id.messageView)!!.text = "Please call me"
            screen.findViewById<TextView>(R.id.sendComplaint)!!.performClick()
            assertEquals(context.getString(R.string.retrymessage), alert().text())
            // Dismissing makes alert() wait for the next screen's dialog instead of returning this
            // one.
            alert().dismiss()
        }
    }

    @Test
    fun ourServicesOpensProductsOrSoftware() {
        // As a guest, the home grid still shows the three services.
        val main = start(MainActivity::class.java)
        grid(main, 3)
        main.nav_view.menu.performIdentifierAction(R.id.ourservices, 0)
        val services = start(OurServices::class.java, assertStarted(main, OurServices::class.java))
        val grid = grid(services, 3)
        tap(grid, 0)
        // Service 1 opens its product list, while service 2 opens its software page.
        assertExtras(assertStarted(services, ProductList::class.java), 1, "Computer Hardware")
        tap(grid, 1)
        assertExtras(assertStarted(services, SoftwareDescription::class.java), 2, "Accounting Software")
    }

    @Test
    fun productsListTheServicesProducts() {
        val products = start(ProductList::class.java, service(1, "Computer Hardware"))
        val grid = grid(products, 2)
        assertEquals(listOf("Office Laptop", "Laser Printer"), grid.texts(R.id.productName))
        // The list writes a space after Rs., while the details screen does not.
        assertEquals(listOf("Rs. 45000", "Rs. 12000"), grid.texts(R.id.productPrice))
        tap(grid, 1)
        val details = assertStarted(products, BrandItemDescription::class.java)
        // The tapped product travels as the Parcelable extra productData, along with the service's
        // phone.
        assertEquals("Laser Printer", details.getParcelableExtra<Products>("productData")!!.productName)
        assertEquals("+900000000011", details.getStringExtra("phone"))
    }

    @Test
    fun productDetailsShowTheProductAndBuyDials() {
        val product = Products().apply {
            productName = "Office Laptop"; price = 45000; companyName = "Acme Computers"
            warrenty = "1 year"; productDescription = "14 inch laptop"; productImage = "laptop.png"
        }
        // itemName shows the company rather than the product name, and the buy button repeats the
        // price.
        val details = start(BrandItemDescription::class.java, service(1, "Computer Hardware").putExtra("productData", product))
        assertEquals(listOf("Acme Computers", "Rs.45000", "1 year", "14 inch laptop", "Buy For Rs.45000"),
            listOf(details.itemName, details.itemPrice, details.warrenty, details.description, details.buynow).map { it.text.toString() })
        details.buynow.performClick()
        assertDials(details, "+900000000011")
    }

    @Test
    fun softwareShowsItsFirstProductAndBooksADemo() {
        val software = start(SoftwareDescription::class.java, service(2, "Accounting Software"))
        // The software page fills from the service's first product once the backend answers.
        waitFor { software.itemName.text.toString() == "Ledger Soft" }
        assertEquals("Rs.9000", software.itemPrice.text.toString())
        assertEquals("Book a Demo", software.requestDemo.text.toString())
        software.requestDemo.performClick()
        assertExtras(assertStarted(software, RequestDemo::class.java), 2, "Accounting Software")
    }

    @Test
    fun demoRequestIsSentToTheServicesAdmin() {
        signIn()
        val demo = start(RequestDemo::class.java, service(2, "Accounting Software"))
        demo.findViewById<TextView>(R.id.messageView)!!.text = "Show me the billing"
        demo.findViewById<TextView>(R.id.sendComplaint)!!.performClick()
        assertEquals(context.getString(R.string.thanksmsg), alert().text())
        // Service 2 gives admin 12, and customer 1 is the one signIn stored.
        assertEquals(listOf(RequestModel(2, "Show me the billing", 1, 12)), backend.demos)
        alert().press(confirm_button)
        assertTrue(demo.isFinishing)
    }
}
