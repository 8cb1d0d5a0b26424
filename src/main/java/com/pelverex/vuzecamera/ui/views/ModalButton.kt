/*
 * A compound view that inflates view_modal_button into itself and exposes a text button with
 * separator views above and below it. The title, text color and both separators are set from XML
 * attributes at construction, and the setters can change them later. Clicks are forwarded from the
 * inner button.
 */
package com.pelverex.vuzecamera.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import kotlin.jvm.JvmOverloads

/**
 * A class that represents a button that separates itself from
 * other siblings. For example:
 *
 *              +---------+
 *              | button2 |
 *              +---------+
 * +---------+--------------+--------+
 * | button1 |   Button3    | button4|
 * +---------+--------------+--------+
 *              | button5 |
 *              +---------+
 *
 * In this instance, Button3 will separate itself from its siblings
 * in a modal fashion.
 */
class ModalButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {
    private val btnText          by bind<Button>(R.id.btn_text)
    private val sep1             by bind<View>(R.id.sep1)
    private val sep2             by bind<View>(R.id.sep2)

    /**
     * Registers the listener on the inner button rather than on this layout, so block receives the
     * button as its argument.
     */
    fun setOnClickListener(block: (View) -> Unit) {
        btnText.setOnClickListener { block(it) }
    }

    fun setTitle(title: String) {
        btnText.text = title
    }

    /**
     * Toggles the top separator; sep2 plays the same role at the bottom.
     */
    fun showTopBorder(show: Boolean) = if (show) sep1.show() else sep1.hide()

    fun showBottomBorder(show: Boolean) = if (show) sep2.show() else sep2.hide()

    fun setTextColor(color: Int) {
        btnText.setTextColor(color)
    }

    init {
        // Inflation has to come first because every call below reaches a child view by id.
        LayoutInflater.from(context).inflate(R.layout.view_modal_button, this)
        val a  =context.obtainStyledAttributes(attrs, R.styleable.ModalButton)
        // Both separators show unless their attribute is set to false. A missing title becomes an
        // empty string, and a missing color becomes white.
        showTopBorder(a.getBoolean(R.styleable.ModalButton_topBorder, true))
        showBottomBorder(a.getBoolean(R.styleable.ModalButton_bottomBorder, true))
        setTitle(a.getString(R.styleable.ModalButton_title) ?: "")
        val color = a.getColor(R.styleable.ModalButton_textColor, Color.WHITE)
        setTextColor(color)
        a.recycle()
    }
}
