/*
 * Image button that keeps a checked flag and reports it as the state_checked drawable state, so
 * state-list drawables can show it. The initial value comes from android:checked.
 */
package com.pelverex.vuzecamera.ui.views.dashboard

import android.content.Context
import android.support.v7.widget.AppCompatImageButton
import android.util.AttributeSet
import android.view.accessibility.AccessibilityEvent

class ToggleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    var checked = false
        set(value) {
            field = value
            // This makes the framework call onCreateDrawableState again, so the drawable picks up
            // the new checked state.
            refreshDrawableState()
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
        }

    private val DRAWABLE_STATE_CHECKED = intArrayOf(
        android.R.attr.state_checked
    )

    private val ATTRIBUTES = intArrayOf(
        android.R.attr.checked
    )

    init {
        // The default button background is removed so that only the image drawable shows.
        background = null
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, ATTRIBUTES)
            // Index 0 is used because ATTRIBUTES holds only android:checked.
            checked = array.getBoolean(0, false)
            array.recycle()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (checked) {
            // Requesting extra slots for state_checked leaves room in the array for
            // mergeDrawableStates to append it.
            val drawableState = super.onCreateDrawableState(extraSpace + DRAWABLE_STATE_CHECKED.size)
            return mergeDrawableStates(drawableState, DRAWABLE_STATE_CHECKED)
        }
        return super.onCreateDrawableState(extraSpace)
    }
}
