/*
 * Draws a level guide on top of the image from two readings, horizontal and vertical. Setting
 * either reading triggers a redraw, and nothing is drawn until both differ from the NO_DATA
 * sentinel; reset puts both back to it. When both readings are within THRESHOLD of zero, onDraw
 * draws one green circle at the offset centre. Otherwise it draws a red circle for each misaligned
 * axis, placed by calculatePosition and kept inside the view, with optional lines back to the
 * centre. Sizes, centre corrections and line visibility come from XML attributes read once in
 * init.
 */
package com.pelverex.vuzecamera.ui.views.dashboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bindColor
import kotlin.math.sqrt

class LevelImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * These shift the centre used for the green circle and the start of the guide lines. Assigning
     * them does not invalidate, so they show on the next redraw.
     */
    var xOffset = 0
    var yOffset = 0
    /**
     * The JVM names keep these explicit setters from clashing with the property's own generated
     * setters; each one only assigns the field.
     */
    @JvmName("setXOffsetCompat") fun setXOffset(offset: Int) { xOffset = offset }
    @JvmName("setYOffsetCompat") fun setYOffset(offset: Int) { yOffset = offset }

    private val THRESHOLD = 0.01
    /**
     * Sentinel for "no reading". onDraw skips drawing while either level holds it, and because it
     * lies far outside ±THRESHOLD, isAligned returns false.
     */
    private val NO_DATA = -9999.0

    /**
     * The setter invalidates, so each new reading causes a redraw.
     */
    var horizontalLevel = NO_DATA
        set(value) {
            field = value
            invalidate()
        }
    @JvmName("setHorizontalLevelCompat") fun setHorizontalLevel(level: Double) { horizontalLevel = level }
    var verticalLevel = NO_DATA
        set(value) {
            field = value
            invalidate()
        }
    @JvmName("setVerticalLevelCompat") fun setVerticalLevel(level: Double) { verticalLevel = level }

    private val green = Paint()
    private val red = Paint()
    private val redColor by context.bindColor(R.color.color_red)
    private val greenColor by context.bindColor(R.color.color_green)
    private var greenRadius = 0F
    private var redRadius = 0F

    private var centerFixX = 0
    private var centerFixY = 0
    private var showLines = false

    init {
        red.color = redColor
        red.strokeWidth = 5F
        green.color = greenColor
        green.strokeWidth = 5F

        val array = context.obtainStyledAttributes(attrs, R.styleable.LevelImage)
        // The attributes give diameters, which are halved to radii with integer division; the
        // defaults 100 and 75 give radii 50 and 37.
        greenRadius = (array.getDimensionPixelSize(R.styleable.LevelImage_circle_diameter, 100) / 2).toFloat()
        redRadius = (array.getDimensionPixelSize(R.styleable.LevelImage_circle_small_diameter, 75) / 2).toFloat()
        centerFixX = array.getDimensionPixelSize(R.styleable.LevelImage_center_fix_x, 0)
        centerFixY = array.getDimensionPixelSize(R.styleable.LevelImage_center_fix_y, 0)
        showLines = array.getBoolean(R.styleable.LevelImage_level_lines, true)
        array.recycle()
    }

    /**
     * The interval is open, so a reading of exactly 0.01 or -0.01 counts as misaligned.
     */
    private val isVerticalAlign: Boolean get () = verticalLevel < THRESHOLD && verticalLevel > -THRESHOLD
    private val isHorizontalAlign : Boolean get () = horizontalLevel < THRESHOLD && horizontalLevel > -THRESHOLD

    fun isAligned(): Boolean {
        return isHorizontalAlign && isVerticalAlign
    }

    fun reset() {
        horizontalLevel = NO_DATA
        verticalLevel = NO_DATA
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (horizontalLevel == NO_DATA || verticalLevel == NO_DATA) {
            return
        }

        val centerX = (width / 2 + centerFixX + xOffset).toFloat()
        val centerY = (height / 2 + centerFixY + yOffset).toFloat()

        if (isHorizontalAlign && isVerticalAlign) {
            canvas.drawCircle(centerX, centerY, greenRadius, green)
            return
        }

        if (!isHorizontalAlign) {
            // The x position is clamped to [redRadius, width - redRadius] so the circle never
            // crosses the view edge. For example, with width 400 and level 0.08, the fraction 0.3
            // gives x = 120.
            val positionX = Math.min(width - redRadius,
                    Math.max(width * calculatePosition(horizontalLevel), redRadius))
            canvas.drawCircle(positionX, centerY, redRadius, red)
            if (showLines) {
                canvas.drawLine(centerX, centerY, positionX, centerY, red)
            }
        }

        if (!isVerticalAlign) {
            // The vertical reading is negated, so a positive verticalLevel places the circle below
            // the centre.
            val positionY = Math.min(height - redRadius,
                    Math.max(height * calculatePosition(-verticalLevel), redRadius))
            canvas.drawCircle(centerX, positionY, redRadius, red)
            if (showLines) {
                canvas.drawLine(centerX, centerY, centerX, positionY, red)
            }
        }
    }

    // Maps a level reading to a relative position along the axis, 0.5 being the centre
    private fun calculatePosition(level: Double): Float {
        // Offsets grow with the square root of the reading. Level 0.5 gives 0.0, level -0.5 gives
        // 1.0, and level 0.08 gives 0.3. Only values below 0 are clamped here, so readings under
        // -0.5 exceed 1, and onDraw then caps them.
        val position = if (level > 0) {
            0.5F - sqrt(level / 2).toFloat()
        } else {
            0.5F + sqrt(-level / 2).toFloat()
        }

        if (position < 0) {
            return 0F
        }

        return position
    }
}
