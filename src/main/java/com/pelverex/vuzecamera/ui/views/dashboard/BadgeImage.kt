/*
 * Draws a custom view showing an image with a rounded pill badge over its lower-right corner, and
 * the badge's text centered inside it. Attributes set the starting text, colors and image
 * resource. The image resource is read twice: once as a drawable, whose intrinsic size drives
 * measuring and badge placement, and once as a decoded bitmap, which is what actually gets
 * painted. Changing the badge text or colors redraws the view.
 */
package com.pelverex.vuzecamera.ui.views.dashboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bindDrawable
import com.pelverex.vuzecamera.helpers.toDP

class BadgeImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

        var badge: String = "0"
            set(value) {
                field = value
                invalidate()
            }

        var badgeColor: Int = Color.WHITE
            set(value) {
                field = value
                badgePaint.color = value
                invalidate()
            }

        var textColor: Int = Color.BLACK
            set(value) {
                field = value
                textPaint.color = value
                invalidate()
            }
        /**
         * These setters route through the properties, so the paint update and redraw still happen.
         */
        @JvmName("setBadgeCompat") fun setBadge(value: String) { badge = value }
        @JvmName("setBadgeColorCompat") fun setBadgeColor(value: Int) { badgeColor = value }
        @JvmName("setTextColorCompat") fun setTextColor(value: Int) { textColor = value }


    private val badgePaint: Paint = Paint()
    private val textPaint: Paint = Paint()
    private val textRect: Rect = Rect()
    private val badgeW: Float = toDP(23f, resources.displayMetrics)
    private val badgeH: Float = toDP(16f, resources.displayMetrics)
    private lateinit var badgeDrawable: Drawable
    private var bitmap: Bitmap? = null

    /**
     * This is recalculated on every draw from the drawable's size.
     */
    private var rect: RectF

    init {

        val a = context.obtainStyledAttributes(attrs,
            R.styleable.BadgeImage)
        // If the badge attribute is missing, the starting text stays "0".
        badge = a.getString(R.styleable.BadgeImage_badge) ?: badge

        // This goes through the property setter, so badgePaint picks up the color too.
        badgeColor = a.getColor(R.styleable.BadgeImage_badgeColor, Color.WHITE)

        // Load the badge image from its resource.
        val resId = a.getResourceId(R.styleable.BadgeImage_image, 0)

        // The drawable is used only for its intrinsic width and height.
        badgeDrawable = bindDrawable(context, resId).value

        // decodeResource returns null when the resource can't be decoded as a bitmap, and onDraw
        // then skips the image.
        bitmap = BitmapFactory.decodeResource(resources, resId)

        // Set up the text paint object.
        textPaint.textSize = toDP(10f, resources.displayMetrics)
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        textPaint.color = a.getColor(R.styleable.BadgeImage_textColor, Color.BLACK)

        // The TypedArray has to be released, and nothing may be read from it after this call.
        a.recycle()

        // Make the widget clickable.
        isClickable = true
        isFocusable = true

        rect = RectF()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        bitmap?.let { canvas?.run { drawBitmap(it, 0f, 0f, textPaint) } }

        // Say the drawable is 100x80 px at density 1: the badge spans 88.5 to 111.5 across and
        // 67.2 to 83.2 down, straddling the right edge.
        rect.left = badgeDrawable.intrinsicWidth.toFloat() - badgeW / 2
        rect.top = badgeDrawable.intrinsicHeight - (badgeH * 0.8f)
        rect.right = rect.left + badgeW
        rect.bottom = rect.top + badgeH

        canvas?.drawRoundRect(rect, badgeH / 2, badgeH / 2, badgePaint)

        textPaint.getTextBounds(badge, 0, badge.length, textRect)
        // Subtracting the text bounds' center centers the glyphs in the pill; exactCenterY is
        // negative, so the baseline ends up below the center.
        canvas?.run { drawText(badge, rect.centerX() - textRect.exactCenterX(), rect.centerY() - textRect.exactCenterY(), textPaint) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With the 100x80 example, this asks for 111x88, leaving room for the overhanging half of
        // the badge.
        val desiredWidth = badgeDrawable.intrinsicWidth + (badgeW / 2).toInt()
        val desiredHeight = badgeDrawable.intrinsicHeight + (badgeH / 2).toInt()
        setMeasuredDimension(View.resolveSizeAndState(desiredWidth, widthMeasureSpec, 0),
        View.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0))
    }
}
