/*
 * A settings row that inflates a label and a switch into itself and fills the label text and the
 * starting checked state from XML attributes. isChecked reads and writes the switch directly, and
 * setOnSwitchChanged forwards each checked change as a plain Boolean.
 */
package com.pelverex.vuzecamera.ui.views.setting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind

class SettingSwitchRow @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val label by bind<TextView>(R.id.txt_setting_label)
    private val `switch` by bind<Switch>(R.id.sw_setting)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_switch, this)
        // Attributes are read only after the inflate above has added the label and switch as
        // children. A missing label falls back to R.string.label, and a missing isChecked falls
        // back to false.
        with(context.obtainStyledAttributes(attrs, R.styleable.SettingSwitchRow)) {
            label.text = resources.getText(getResourceId(R.styleable.SettingSwitchRow_label, R.string.label))
            `switch`.isChecked = getBoolean(R.styleable.SettingSwitchRow_isChecked, false)
            recycle()
        }
    }

    var isChecked: Boolean
    get() = `switch`.isChecked
    set(value) { `switch`.isChecked = value }

    /**@see isChecked*/
    @Deprecated("Use isChecked property")
    @JvmName("setIsChecked") fun setChecked(isChecked: Boolean) { this.isChecked = isChecked }

    fun setOnSwitchChanged(handler: (Boolean) -> Unit) {
        // One handler is held at a time, and a later call replaces it. The switch's own view
        // argument is dropped.
        `switch`.setOnCheckedChangeListener { _, isChecked ->  handler(isChecked) }
    }

}
