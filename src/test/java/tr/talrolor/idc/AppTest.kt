/*
 * Base class for the Robolectric tests. Before each test it starts a Backend on a free port and
 * points the idc.backend system property at it; after each test it stops the backend. The helpers
 * build activities and run the main looper, and they poll for conditions while the backend answers
 * on its own threads. They also read the latest SweetAlertDialog, store a signed-in profile in the
 * preferences the app reads, and switch the app to error replies or to no network.
 */
package tr.talrolor.idc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.TextView
import backend.Backend
import cn.pedant.SweetAlert.SweetAlertDialog
import fi.iki.elonen.NanoHTTPD
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tr.talrolor.idc.model.AllUsers

/** Starts the backend's stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend
    val context: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = context.getSharedPreferences("prefsName", Context.MODE_PRIVATE)

    @Before
    fun startBackend() {
        // Port 0 lets the system pick a free port, and the second argument runs the server as a
        // daemon so it cannot keep the JVM alive.
        backend = Backend(0).apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }
        System.setProperty("idc.backend", "http://127.0.0.1:${backend.listeningPort}/")
    }

    @After
    fun stopBackend() = backend.stop()

    fun register(mobileNumber: String = "9876543210", password: String = "secret1"): Backend.Customer {
        // Ids follow the list size, so the first registered customer gets id 1, the sender that
        // the complaint tests expect.
        val customer = Backend.Customer(AllUsers(backend.customers.size + 1, "Asha", "asha@example.com", mobileNumber, 1), password)
        backend.customers += customer
        return customer
    }

    /** Stores the profile as sign-in does. */
    fun signIn(customer: Backend.Customer = register()) {
        prefs.edit().putInt("customerId", customer.user.customerId).putString("name", customer.user.name)
            .putString("mobileNumber", customer.user.mobileNumber).putString("email", customer.user.email)
            .putString("userImage", "").putString("password", customer.password).commit()
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = shown(Robolectric.buildActivity(type, intent).setup().get())

    /** Lets the screen lay itself out. */
    fun <T> shown(activity: T): T {
        // Advances the main looper's clock by 100 ms, so tasks posted with short delays run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    /** Drains the main looper until the condition holds, while the stand-in answers in real time. */
    fun waitFor(condition: () -> Boolean) {
        // Up to 1000 rounds of 10 ms real sleep, about ten seconds, before giving up.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun nextStarted(activity: Activity): Intent {
        // Peeks first, so the intent is consumed only once it exists.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    fun <T : Activity> assertStarted(activity: Activity, type: Class<T>): Intent =
        nextStarted(activity).also { assertEquals(type.name, it.component!!.className) }

    fun assertDials(activity: Activity, phone: String) {
        val dial = nextStarted(activity)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:$phone"), dial.data)
    }

    /** Opens MainActivity and taps the drawer item. */
    fun drawer(item: Int): MainActivity {
        val main = start(MainActivity::class.java)
        main.nav_view.menu.performIdentifierAction(item, 0)
        return main
    }

    fun alert(): SweetAlertDialog {
        // A reply can arrive after the click returns, so this waits for a dialog that is actually
        // showing.
        waitFor { ShadowDialog.getLatestDialog() is SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog() as SweetAlertDialog
    }

    fun SweetAlertDialog.text(id: Int = cn.pedant.SweetAlert.R.id.content_text): String =
        findViewById<TextView>(id)!!.text.toString()

    fun SweetAlertDialog.press(id: Int) {
        findViewById<android.view.View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Points the app at a path the stand-in doesn't serve, so every request gets an error status. */
    fun errorStatus() = System.setProperty("idc.backend", "http://127.0.0.1:${backend.listeningPort}/gone/")

    /**
     * With no active network info, Utility.isConnected reports offline.
     */
    fun offline() = shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** Taps the grid item at the position, as a finger does. */
    fun tap(recyclerView: RecyclerView, position: Int) {
        // The item must be laid out before its bounds mean anything.
        waitFor { recyclerView.layoutManager!!.findViewByPosition(position) != null }
        val item = recyclerView.layoutManager!!.findViewByPosition(position)!!
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        val time = SystemClock.uptimeMillis()
        // A down and then an up 50 ms later at the item's centre read as a single tap to
        // RecyclerItemClickListener, not as a long press.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
