/*
 * Setting row that pairs a labelled checkbox with a separate value text, built by inflating its
 * layout into itself. The label and the initial checked state come from XML attributes when they
 * are present. User clicks go to a single registered callback along with the new checked state.
 * Disabling the row also unchecks the box and turns both texts grey, and enabling it checks the
 * box again.
 */
package com.pelverex.vuzecamera.ui.views.setting

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind

class SettingCheckboxKeyValue @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private var onCheckChanged: ((Boolean) -> Unit)? = null

    private val cbSelected by bind<CheckBox>(this, R.id.cb_selected)
    private val txtValue by bind<TextView>(this, R.id.txt_value)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_key_value, this)

        // Without XML attributes, the label and checked state keep the layout's defaults. With
        // attributes, a missing label falls back to R.string.off and a missing checked state falls
        // back to false.
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.SettingCheckboxKeyValue)

            val optionNameResource = ta.getResourceId(R.styleable.SettingCheckboxKeyValue_label, R.string.off)
            title = resources.getString(optionNameResource)
            isChecked = ta.getBoolean(R.styleable.SettingCheckboxKeyValue_isChecked, false)

            ta.recycle()
        }

        // Only user clicks report a change; setting isChecked from code, including through
        // setEnabled, never calls the callback.
        cbSelected.setOnClickListener { onCheckChanged?.invoke(cbSelected.isChecked) }
    }

    /**
     * Reading requires the checkbox text to be a plain String; any other CharSequence type makes
     * the cast throw.
     */
    var title: String
        get() = cbSelected.text as String
        set(value) {
            cbSelected.text = value
        }

    var value: String
        get() = txtValue.text as String
        set(value) {
            txtValue.text = value
        }
    /**
     * Renamed for the JVM because the value property's setter already uses the name setValue
     * there.
     */
    @JvmName("setValueCompat") fun setValue(value: String) { this.value = value }

    var isChecked: Boolean
        get() = cbSelected.isChecked
        set(value) {
            cbSelected.isChecked = value
        }

    fun setOnCheckChanged(block: ((Boolean) -> Unit)) {
        onCheckChanged = block
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        cbSelected.isEnabled = enabled
        cbSelected.isChecked = enabled

        cbSelected.setTextColor(if (enabled) Color.WHITE else Color.GRAY)
        txtValue.setTextColor(if (enabled) Color.WHITE else Color.GRAY)
    }
}
