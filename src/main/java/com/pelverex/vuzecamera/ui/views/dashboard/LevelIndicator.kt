/*
 * Compound view that inflates an icon-and-text layout and fills it from the icon and percent
 * attributes. Assigning percentage shows the value as "N%", or hides the text when the value is
 * negative.
 */
package com.pelverex.vuzecamera.ui.views.dashboard

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind

class LevelIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val indicatorImage by bind<ImageView>(R.id.indicator_image)
    private val indicatorText by bind<TextView>(R.id.indicator_text)

    var percentage = -1
        set(value) {
            field = value
            // A negative value, including the default -1, hides the text with INVISIBLE, which
            // keeps its layout space; the text is still set, for example to "-1%".
            indicatorText.visibility = if (value < 0) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            indicatorText.text = "$value%"
        }
    @JvmName("setPercentageCompat") fun setPercentage(value: Int) { percentage = value }

    init {
        // The inflate must come first, because the percentage assignment below reaches
        // indicatorText, which exists only once this layout is attached.
        LayoutInflater.from(context).inflate(R.layout.view_level_indicator, this)

        val array = this.context.obtainStyledAttributes(attrs, R.styleable.LevelIndicator)
        indicatorImage.setImageDrawable(array.getDrawable(R.styleable.LevelIndicator_icon))
        percentage = array.getInteger(R.styleable.LevelIndicator_percent, -1)
        array.recycle()
    }


    /**
     * This replaces the icon set from the attribute and leaves the percentage unchanged.
     */
    fun setImage(@DrawableRes imgRes: Int) {
        indicatorImage.setImageResource(imgRes)
    }
}
