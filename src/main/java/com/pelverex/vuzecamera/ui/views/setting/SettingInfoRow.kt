/*
 * Read-only setting row that shows a label and a value text from its own inflated layout, both
 * filled in from XML attributes.
 */
package com.pelverex.vuzecamera.ui.views.setting

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind

class SettingInfoRow @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val label: TextView by bind(this, R.id.txt_setting_label)
    private val value: TextView by bind(this, R.id.txt_setting_value)


    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_info, this)

        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingInfoRow)

        // A missing label attribute falls back to R.string.label. A missing valueText yields null,
        // which leaves the value text empty.
        label.text = resources.getText(ta.getResourceId(R.styleable.SettingInfoRow_label, R.string.label))
        value.text = ta.getText(R.styleable.SettingInfoRow_valueText)

        ta.recycle()
    }

    /**
     * Replaces the value text at runtime; the label stays as it was set from XML.
     */
    fun setValue(txt: String) {
        value.text = txt
    }
}
