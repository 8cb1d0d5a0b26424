package com.pelverex.vuzecamera.ui.activities

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Forward touch events to the GestureDetector
 *
 * @property detector GestureDetector
 */
internal class GestureTouchListener(private val detector: GestureDetector) : View.OnTouchListener {
    /**
     * The touch counts as consumed only when the detector reports handling it.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = detector.onTouchEvent(event)
}
