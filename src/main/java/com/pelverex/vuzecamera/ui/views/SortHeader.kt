/*
 * A column header that shows a title and an arrow icon whose rotation marks the sort order.
 * Tapping the header flips the order and passes the new direction to the single handler registered
 * through onDirectionChange. Setting title or direction in code only updates the views and does
 * not call the handler. The initial title and direction may come from XML attributes.
 */
package com.pelverex.vuzecamera.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import kotlin.jvm.JvmOverloads

/**
 * Represents an item to be used as a column header.
 */
class SortHeader @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val txtTitle            by bind<TextView>(R.id.txt_title)
    private val imgDirection   by bind<ImageView>(R.id.img_direction)
    /**
     * Only one handler is kept; a later call to onDirectionChange replaces it.
     */
    private var handler: ((Int) -> Unit)? = null

    companion object {
        const val ASCENDING = 0
        const val DESCENDING = 1
        const val NONE = 2

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class Direction
    }

    var title: String = ""
        set(value) {
            field = value
            txtTitle.text = value
        }

    /**
     * The arrow points one way for ASCENDING and is turned 180 degrees for DESCENDING. Any other
     * value, NONE included, hides the arrow and resets its rotation to 0.
     */
    var direction: @Direction Int = NONE
        set(value) {
            field  = value
            imgDirection.show()
            imgDirection.rotation = when (value) {
                ASCENDING -> 0f
                DESCENDING -> 180f
                else -> { imgDirection.hide(); 0f }
            }
        }
    @JvmName("setTitleCompat") fun setTitle(value: String) { title = value }
    @JvmName("setDirectionCompat") fun setDirection(value: Int) { direction = value }

    fun onDirectionChange(handler: (direction: Int) -> Unit) {
        this.handler = handler
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_gallery_header_item, this)
        isClickable = true
        isFocusable = true
        // NONE or DESCENDING becomes ASCENDING, and ASCENDING becomes DESCENDING; the handler then
        // receives the new value.
        setOnClickListener {
            direction = when(direction) {
                NONE, DESCENDING -> ASCENDING
                else -> DESCENDING
            }

            handler?.invoke(direction)
        }

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SortHeader)
            title = a.getString(R.styleable.SortHeader_headerTitle) ?: title

            // An attribute value outside the three constants matches no branch, so direction stays
            // NONE.
            when (a.getInt(R.styleable.SortHeader_direction, NONE)) {
                ASCENDING -> {
                    direction = ASCENDING
                    imgDirection.show()
                }
                DESCENDING -> {
                    direction = DESCENDING
                    imgDirection.show()
                }
                NONE -> {
                    direction = NONE
                    imgDirection.hide()
                }
            }

            a.recycle()
        }
    }
}
