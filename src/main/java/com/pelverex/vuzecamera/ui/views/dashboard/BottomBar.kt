/*
 * A two-option mode switch drawn as a custom view: the width is cut into thirds, with the video
 * label in the middle third, the photo label in the right third and a line marker under the
 * selected one. A touch is recorded on down, accepted on up if it moved 50 pixels or less on each
 * axis, and performClick maps the down point to an item's rect. Setting selectedMode slides the
 * marker with a ValueAnimator, notifies the listener and redraws. onDraw then blends the marker
 * colour by how far the marker still is from the selected item. Item rects are empty until
 * onSizeChanged runs, so taps and slides do nothing before layout.
 */
package com.pelverex.vuzecamera.ui.views.dashboard

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.StringDef
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bindColor
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        @Retention(AnnotationRetention.SOURCE)
        @StringDef(
            VIDEO,
            STILL,
            TIME_LAPSE
        )
        annotation class CameraMode

        const val VIDEO = "VIDEO"
        const val STILL = "PHOTO"
        const val TIME_LAPSE = "TIME LAPSE"
    }

    /**
     * The early return on an unchanged value means the listener fires only on real changes; the
     * field is assigned after the slide starts, so the checks below still see the mode being left.
     */
    @CameraMode
    var selectedMode: String = VIDEO
        set(value) {
            if (selectedMode == value) {
                return
            }

            if (animated) {
                animation.cancel()
            }

            // Direction comes from the mode being left: from VIDEO the marker slides to photo,
            // from STILL back to video. Starting at markerRect.left lets a cancelled slide resume
            // from where it stopped. Before onSizeChanged both items are empty, so nothing slides.
            if (selectedMode == VIDEO && markerRect.left != photo.rect.left) {
                animation.setIntValues(markerRect.left, photo.rect.left)
                animation.start()
            }
            else if (selectedMode == STILL && markerRect.left != video.rect.left) {
                animation.setIntValues(markerRect.left, video.rect.left)
                animation.start()
            }

            field = value
            listener?.invoke(value)
            invalidate()
        }
    /**
     * Gives callers a plain method that still goes through the property setter, so the slide and
     * listener run as well.
     */
    @JvmName("setSelectedModeCompat") fun setSelectedMode(mode: String) { selectedMode = mode }

    private val markerPaint = Paint()
    private val textPaint = TextPaint()
    private val yellowColor by bindColor(context, R.color.color_yellow)
    private val redColor by bindColor(context, R.color.color_red)
    private val colorEvaluator = ArgbEvaluator()

    private val markerRect = Rect()

    /**
     * Replaced with laid-out rects in onSizeChanged; until then both rects are empty.
     */
    private var video = Item(VIDEO, Rect(), redColor)
    private var photo = Item(STILL, Rect(), yellowColor)
    private val animation = ValueAnimator()
    /**
     * True from onAnimationStart to onAnimationEnd; the selectedMode setter reads it to cancel a
     * running slide before retargeting.
     */
    private var animated = false

    /**
     * Down point of the current gesture; performClick picks the item from this point, not from
     * where the finger lifts.
     */
    private var startX = 0
    private var startY = 0
    private var listener: ((String) -> Unit)? = null


    init {
        markerPaint.strokeWidth = 6f
        textPaint.color = Color.WHITE
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // Multiplying by density makes the size 11 density-independent pixels.
        textPaint.textSize = 11f * resources.displayMetrics.density

        animation.duration = 250
        // Shifts both edges by the same amount so the marker keeps its width while sliding, e.g.
        // left 100 and animated value 130 moves left and right by 30.
        animation.addUpdateListener {
            val v = it.animatedValue as Int
            val change = v - markerRect.left
            markerRect.left += change
            markerRect.right += change

            invalidate()
        }
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {
                animated = true
            }

            // The animator also calls onAnimationEnd after a cancel, so the flag clears on both
            // paths.
            override fun onAnimationEnd(animation: Animator?) {
                animated = false
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Integer division, e.g. width 1000 gives third 333: video spans 333..666, photo spans
        // 666..1000, and the left third holds no item.
        val third = width / 3

        video = Item(VIDEO, Rect(), redColor)
        photo = Item(STILL, Rect(), yellowColor)

        video.rect.set(third, 0, third * 2, height)
        photo.rect.set(third * 2, 0, width, height)

        textPaint.getTextBounds(video.txt, 0, video.txt.length, video.textRect)
        textPaint.getTextBounds(photo.txt, 0, photo.txt.length, photo.textRect)

        // After a resize the marker restarts over the selected item.
        markerRect.set(if (selectedMode == VIDEO) video.rect else photo.rect)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for exactly the size the parent offers, so the bar fills whatever space it is
        // given.
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(
            View.resolveSizeAndState(w, widthMeasureSpec, 0),
            View.resolveSizeAndState(h, heightMeasureSpec, 0)
        )
    }

    override fun onDraw(canvas: Canvas?) {
        // The marker is drawn first so the labels paint over it.
        drawMarker(canvas)

        drawItem(canvas, video, selectedMode == VIDEO)
        drawItem(canvas, photo, selectedMode == STILL)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isEnabled) return false

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x.toInt()
                startY = event.y.toInt()
            }
            MotionEvent.ACTION_UP -> {
                // Movement over 50 pixels on either axis counts as a drag: the event is not
                // consumed and no item is chosen.
                if (abs(startX - event.x.toInt()) > 50 || abs(startY - event.y.toInt()) > 50) return false

                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                startX = 0
                startY = 0
            }
        }

        // Consuming ACTION_DOWN keeps the rest of the gesture, including ACTION_UP, coming to this
        // view.
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        if (!isEnabled) return false

        // A down point in the left third matches neither rect and leaves the mode unchanged.
        if (video.rect.contains(startX, startY))
            selectedMode = VIDEO
        else if (photo.rect.contains(startX, startY))
            selectedMode = STILL

        return false
    }

    fun setOnModeChangeListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    @ColorInt
    private fun getMarkerColor(): Int {
        val otherColor = when (selectedMode) {
            STILL, TIME_LAPSE -> redColor
            else -> yellowColor
        }
        val selectedColor = when (selectedMode) {
            STILL, TIME_LAPSE -> yellowColor
            else -> redColor
        }
        val item = if (selectedMode == VIDEO) video else photo
        // With width 1000 and a switch from VIDEO to STILL, the marker starts 333 pixels from the
        // photo centre, giving fraction 1 and the old red; as it arrives the distance falls to 0
        // and the colour reaches yellow.
        val dist = abs(markerRect.exactCenterX() - item.rect.exactCenterX())
        // Capping the distance at the marker width keeps the fraction at most 1.
        val clampedDist = max(0f, min(markerRect.width().toFloat(), dist))
        val fraction = clampedDist / markerRect.width()

        return colorEvaluator.evaluate(fraction, selectedColor, otherColor) as Int
    }

    private fun updateText(item: Item, chosen: Boolean) {
        // The one paint serves both labels, so typeface and colour are set per item and the bounds
        // remeasured, since bold and normal text differ in width.
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, if (chosen) Typeface.BOLD else Typeface.NORMAL)
        textPaint.color = if (chosen) Color.WHITE else Color.GRAY
        textPaint.getTextBounds(item.txt, 0, item.txt.length, item.textRect)
    }

    private fun drawMarker(canvas: Canvas?) {
        // The line is raised by its stroke width so the 6 pixel stroke stays inside the view.
        val bottom = height - markerPaint.strokeWidth

        markerPaint.color = getMarkerColor()
        canvas?.drawLine(markerRect.left.toFloat(), bottom, markerRect.right.toFloat(), bottom, markerPaint)
    }

    private fun drawItem(canvas: Canvas?, item: Item, chosen: Boolean) {
        updateText(item, chosen)
        // Subtracting the text-bounds centre, measured from the baseline origin, from the slot
        // centre centres the label both ways.
        canvas?.drawText(
            item.txt,
            item.rect.exactCenterX() - item.textRect.exactCenterX(),
            item.rect.exactCenterY() - item.textRect.exactCenterY(),
            textPaint
        )
    }

    /**
     * A label, the slot rect it is centred in, and its last measured text bounds.
     */
    private data class Item(
        var txt: String,
        var rect: Rect,
        var color: Int,
        var textRect: Rect = Rect()
    )
}
