package tr.talrolor.idc

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test

class CatalogueTest : AppTest() {

    @Test
    fun homeShowsTheServicesAndATapOpensTheirComplaint() {
        val main = start(MainActivity::class.java)
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { grid.adapter!!.itemCount == 3 }
        tap(grid, 1)
        val intent = assertStarted(main, RequestComplaint::class.java)
        assertEquals(2, intent.getIntExtra("serviceId", 0))
        assertEquals("Accounting Software", intent.getStringExtra("serviceName"))
        assertEquals(12, intent.getIntExtra("adminId", 0))
        assertEquals("+900000000012", intent.getStringExtra("phone"))
        val names = (0 until 3).map { grid.layoutManager!!.findViewByPosition(it)!!.findViewById<TextView>(R.id.serviceName).text.toString() }
        assertEquals(listOf("Computer Hardware", "Accounting Software", "Network Setup"), names)
    }
}
