/*
 * Clickable setting row that shows a label and the currently selected value, both filled in from
 * XML attributes. Touches are intercepted before they reach the child text views, so the handler
 * set through setOnItemClick receives every tap. Disabling the row dims only the label.
 */
package com.pelverex.vuzecamera.ui.views.setting

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind

class SettingSelectRow @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val label: TextView by bind(this, R.id.txt_setting_label)
    private val value: TextView by bind(this, R.id.txt_setting_value)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_select, this)

        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingSelectRow)

        // Missing attributes fall back to R.string.label for the label and to an empty value text.
        label.text = resources.getText(ta.getResourceId(R.styleable.SettingSelectRow_label, R.string.label))
        value.text = ta.getText(R.styleable.SettingSelectRow_valueText)

        ta.recycle()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The value text keeps full opacity; only the label fades, to 30%.
        label.alpha = if (enabled) 1f else 0.3f
    }

    fun setSelectedValue(txt: String) {
        this.value.text = txt
    }

    fun setOnItemClick(handler: (View) -> Unit) {
        // Replaces any earlier click listener; the handler receives this row, not the child view
        // that was tapped.
        this.setOnClickListener {
            handler.invoke(this)
        }
    }

    /**
     * Intercepts all touch events so the children don't consume them
     * and the row's own click listener receives the clicks.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
