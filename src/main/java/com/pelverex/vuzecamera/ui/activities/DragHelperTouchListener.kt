/*
 * Feeds every touch on a view to a ViewDragHelper so it can track drags, and always reports the
 * event as consumed.
 */
package com.pelverex.vuzecamera.ui.activities

import android.support.v4.widget.ViewDragHelper
import android.view.MotionEvent
import android.view.View

internal class DragHelperTouchListener internal constructor(private val dragHelper: ViewDragHelper) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)

        // performClick runs for every touch event, including moves, not just taps.
        view.performClick()
        return true

    }
}
