/*
 * Touch listener for a RecyclerView that feeds each intercepted event to a GestureDetector. A
 * finished single tap over a child is reported as an item click, and a long press as a long click,
 * each with the child's adapter position.
 */
package tr.talrolor.idc.listeners

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Reports a tap on a RecyclerView item with the item's adapter position, and a long press.
 */
class RecyclerItemClickListener(context: Context, recyclerView: RecyclerView, private val listener: OnItemClickListener) :
    RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onLongItemClick(view: View?, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes the detector's onTouchEvent answer true on the up event of a tap,
        // which is the signal onInterceptTouchEvent waits for.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            // With no child under the finger, the elvis return skips the callback entirely.
            listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child ?: return))
        }
    })

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val child = view.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child))
            // Returning true claims the gesture for this listener, so its remaining events go to
            // the empty onTouchEvent.
            return true
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
