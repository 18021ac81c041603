package tr.talrolor.idc

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class AccountTest : AppTest() {

    @Test
    fun startWithNothingStoredOpensLogin() {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertStarted(splash, LoginActivity::class.java)
        assertFalse(prefs.contains("mobileNumber"))
    }
}
