/*
 * A horizontal slider view that snaps a float value to evenly spaced ticks on both sides of a
 * centre mark, and draws the track, ticks and thumb itself. Touch x positions are clamped to the
 * view, turned into a raw value and passed through the value setter. The setter snaps the value,
 * stores the step index and notifies the single listener when the snapped value changes. Every
 * onDraw recomputes the geometry from the current size and selected step.
 */
package com.pelverex.vuzecamera.ui.views.setting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bindDrawable

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class Slider @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val thumb by bindDrawable(context, R.drawable.ic_slider_thumb)

    /**
     * Changing the range or the step count only redraws. Value and selectedStep are not snapped
     * again until value is next assigned.
     */
    var minimum: Float = 0F
        set(value) {
            field = value
            invalidate()
        }
    var maximum: Float = 0F
        set(value) {
            field = value
            invalidate()
        }

    var steps: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The value is clamped, then snapped to a multiple of stepWidth counted from zero, not from
     * minimum. With a range of -6..6 and 6 steps, stepWidth is 1, so 2.3 gives selectedStep 2 and
     * value 2. The listener runs and the view redraws only when the snapped result differs from
     * the stored one.
     */
    var value: Float = 0F
        set(value){
            val safeValue = minOf(maximum, maxOf(minimum, value))
            val stepWidth = (maximum - minimum) / (steps * 2)
            selectedStep = Math.round(safeValue / stepWidth)
            val newVal = selectedStep * stepWidth
            if (newVal != field) {
                field = newVal
                onValueChangeListener?.invoke(field)
                invalidate()
            }
        }

    private var thumbRadius: Float = 0f
    private var thumbY: Float = 0f
    private var progressSpace: Float = 0f
    private var progressCenter: Float = 0f
    private var thumbX: Float = 0f
    private var progressHeight: Float = 10f
    private var progressY: Float = 0f
    private var progressX: Float = 0f
    private var progressWidth: Float = 0f
    /**
     * Holds the last clamped touch x. performClick resets it to -1 after using it.
     */
    private var eventX: Float = -1f
    private var selectedStep: Int = 0

    private var onValueChangeListener: ((Float) -> Unit)? = null

    private lateinit var progressPaint: Paint
    private lateinit var progressBGPaint: Paint
    private lateinit var stepPaint: Paint

    /**
     * This property is backed by progressPaint, so it can only be read or set after init has
     * created the paints.
     */
    var progressColor: Int
    @ColorInt get() = progressPaint.color
    set(value) {
        progressPaint.color = value
    }
    @JvmName("setProgressColorCompat") fun setProgressColor(value: Int) { progressColor = value }

    init {
        // Range and steps are read before value because the value setter snaps with them. The
        // listener is still null here, so the initial value notifies nothing.
        with(context.obtainStyledAttributes(attrs, R.styleable.Slider)) {
            minimum = getFloat(R.styleable.Slider_minimum, -6f)
            maximum = getFloat(R.styleable.Slider_maximum, 6f)
            steps = getInteger(R.styleable.Slider_steps, 6)
            value = getFloat(R.styleable.Slider_value, 0f)
            val sliderProgressColor = getColor(R.styleable.Slider_progressColor, Color.BLUE)
            recycle()
            progressBGPaint = Paint().apply {
                color = Color.WHITE
                strokeWidth = progressHeight
            }
            progressPaint = Paint().apply {
                color = sliderProgressColor
                strokeWidth = progressHeight
            }
            stepPaint = Paint().apply {
                color = Color.WHITE
                strokeWidth = 4f
            }
        }
    }

    /**
     * With width 300 and a 36 px tall thumb, thumbRadius is 18. For 6 steps, progressSpace is 264
     * / 12 = 22, so selectedStep 2 puts the thumb at 150 + 44 = 194.
     */
    private fun prepare() {
        thumbRadius = thumb.intrinsicHeight / 2f
        thumbY = (height / 2f)
        progressSpace = (width - thumbRadius * 2) / (steps * 2f)
        progressCenter = (width / 2f)
        thumbX = progressCenter + (selectedStep * progressSpace)

        progressY = height / 2f
        progressX = thumbRadius
        progressWidth = width - thumbRadius
    }

    private fun drawThumb(canvas: Canvas?) {
        with(thumb) {
            setBounds(
                    thumbX.toInt() - thumbRadius.toInt(),
                    thumbY.toInt() - thumbRadius.toInt(),
                    thumbX.toInt() + thumbRadius.toInt(),
                    thumbY.toInt() + thumbRadius.toInt()
            )
            canvas?.drawCircle(thumbX, thumbY, thumbRadius / 2, progressPaint)
            draw(canvas)
        }
    }

    private fun drawProgress(canvas: Canvas?) {
        // The white track spans thumbRadius to width - thumbRadius. The coloured part runs from
        // the centre to the thumb, on whichever side the thumb is.
        canvas?.drawLine(progressX, progressY, progressWidth, progressY, progressBGPaint)
        canvas?.drawLine(progressCenter, progressY, thumbX, progressY, progressPaint)
        // The 2 * steps + 1 ticks start one thumb radius in and sit progressSpace apart, so tick
        // index 0 lands exactly at the view centre.
        var currentX = thumbRadius

        val stepHeightModifier = (progressHeight * 3) / 2

        for (i in -steps..steps) {
            // steps between the center and the selected step use the progress colour
            if (i in selectedStep..0 || i in 0..selectedStep) {
                stepPaint.color = progressPaint.color
            } else {
                stepPaint.color = Color.WHITE
            }
            // Ticks whose index is a multiple of 3, including 0 and negative indexes, reach
            // progressHeight / 2 further each way. With the default height of 10 they span 40 px,
            // against 30 px for the others.
            val topStepHeight = if (i % 3 == 0) {
                progressHeight / 2
            } else {
                0f
            }
            canvas?.drawLine(
                    currentX,
                    progressY - stepHeightModifier - topStepHeight,
                    currentX,
                    progressY + stepHeightModifier + topStepHeight,
                    stepPaint
            )
            currentX += progressSpace
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        prepare()
        drawProgress(canvas)
        drawThumb(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height fits the taller of the thumb drawable and three track heights, plus vertical
        // padding. Width simply takes the size the parent offers.
        val desiredHeight =
                max(thumb.intrinsicHeight, progressHeight.toInt() * 3) +
                paddingTop + paddingBottom
        setMeasuredDimension(
                View.resolveSizeAndState(
                        View.MeasureSpec.getSize(widthMeasureSpec),
                        widthMeasureSpec,
                        0
                ),
                View.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0)
        )
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Down and up both go through performClick, which applies the stored x once. Moves update
        // the value directly. Returning true keeps the rest of the gesture coming to this view.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                eventX = getValidX(event.x)
                performClick()
            }
            MotionEvent.ACTION_MOVE -> {
                eventX = getValidX(event.x)
                calculateSelectedStepByXPosition()
            }
            MotionEvent.ACTION_UP -> {
                eventX = getValidX(event.x)
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        // A click without a touch (eventX -1) keeps the value.
        if (eventX >= 0) calculateSelectedStepByXPosition()
        eventX = -1f
        return true
    }

    private fun calculateSelectedStepByXPosition() {
        // The x position maps linearly onto the range between the end ticks, one thumb radius in
        // from each edge. With width 300, thumbRadius 18 and -6..6, x = 194 gives (194 - 18) /
        // 264 * 12 - 6 = 2.
        value = ((eventX - thumbRadius) / (width - thumbRadius * 2)) * (abs(maximum) + abs(minimum)) + minimum
    }

    /**
     * Clamps x to 0..width. At either edge the raw value overshoots slightly, for example -6.8 at
     * x = 0, and the value setter clamps it to minimum or maximum.
     */
    private fun getValidX(x: Float) = max(0f, min(x, width.toFloat()))

    fun setOnValueChangeListener(handler: (Float) -> Unit) {
        onValueChangeListener = handler
    }


}
