/*
 * Drives entries of the main screen's navigation drawer through Robolectric and checks what each
 * one starts. Contact Us must dial the configured number from both the floating button and the
 * phone line, and must offer email through a chooser. About Us must show its title and text and
 * finish on Home. Share must offer the store link. Rate must open the store app, or the web page
 * when nothing resolves the store intent.
 */
package tr.talrolor.idc

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_contact_us.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {

    @Test
    fun contactUsDialsAndMails() {
        val main = drawer(R.id.contactus)
        // The value assertStarted returns is handed to start, so the ContactUs screen checked
        // below exists only if the drawer really launched it.
        val contact = start(ContactUs::class.java, assertStarted(main, ContactUs::class.java))
        contact.fab.performClick()
        assertDials(contact, context.getString(R.string.dial_phone))
        contact.findViewById<View>(R.id.phoneLine)!!.performClick()
        assertDials(contact, context.getString(R.string.dial_phone))
        contact.findViewById<View>(R.id.emailLine)!!.performClick()
        // The email line's intent arrives wrapped in a chooser, so the send intent itself is read
        // from EXTRA_INTENT.
        val chooser = nextStarted(contact)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf(context.getString(R.string.email)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Contact Us", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun aboutUsShowsTheCompanysText() {
        val main = drawer(R.id.aboutus)
        val about = start(AboutUs::class.java, assertStarted(main, AboutUs::class.java))
        assertEquals(context.getString(R.string.aboutus), about.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        // innerText gathers the text of the whole decor view tree, so this passes wherever
        // about_text sits in the layout.
        assertTrue(shadowOf(about.window.decorView).innerText().contains(context.getString(R.string.about_text)))
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
    }

    @Test
    fun shareAppOffersTheStoreLink() {
        val chooser = nextStarted(drawer(R.id.nav_share))
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=tr.talrolor.idc"))
    }

    @Test
    fun rateAppOpensTheStoreOrElseTheWebPage() {
        val market = Uri.parse("market://details?id=tr.talrolor.idc")
        val web = Uri.parse("http://play.google.com/store/apps/details?id=tr.talrolor.idc")
        // At first only the web intent resolves, and checkActivities(true) makes Robolectric throw
        // for an intent that nothing resolves, so the market attempt fails and the app must fall
        // back to the web URI.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals(web, nextStarted(drawer(R.id.nav_send)).data)

        // Once the market intent resolves too, the same drawer entry must prefer it over the web
        // page.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, market),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        assertEquals(market, nextStarted(drawer(R.id.nav_send)).data)
    }
}
