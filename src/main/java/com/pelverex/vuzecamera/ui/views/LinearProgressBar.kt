/*
 * Draws a thin rounded track with a rounded fill on top of it. The fill is either a fraction of
 * the width (determinate) or a segment swept from left to right by a repeating ValueAnimator
 * (indeterminate). The animator's update listener writes indeterminateX and currentWidth and then
 * invalidates, and onDraw reads those values. onSizeChanged keeps the track rectangle and the
 * sweep range matched to the view's width, while attaching and detaching start and cancel the
 * sweep. Thickness, fill color, style and starting progress come from XML attributes.
 */
package com.pelverex.vuzecamera.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bindColor
import com.pelverex.vuzecamera.helpers.toDP
import kotlin.jvm.JvmOverloads

/**
 * A material-like simple progress bar.
 */
class LinearProgressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Default thickness used when lpb_thickness is absent; it is 4 passed through toDP with the
     * display metrics.
     */
    private val defHeight = 4f.toDP(resources.displayMetrics)

    private val bgPaint = Paint()
    private val progPaint = Paint()
    private val bgRect = RectF()
    /**
     * Both draw paths reuse this rectangle, so no rectangle is allocated per frame.
     */
    private val progRect = RectF()
    private val animation = ValueAnimator()

    private var progHeight: Int = 0
    /**
     * Left edge and length of the moving segment. Only the animator listener writes them, and
     * drawIndeterminateProgress reads them.
     */
    private var indeterminateX: Float = 0f
    private var currentWidth = 0f
    /**
     * Full length of the moving segment. The sweep runs past the right edge by this much so the
     * segment can slide fully out of view.
     */
    private val indeterminateWidth = 60f.toDP(resources.displayMetrics)

    private val yellow by bindColor(context, R.color.color_yellow)
    private val progressBg by bindColor(context, R.color.progress_bg)

    companion object {
        const val DETERMINATE = 0
        const val INDETERMINATE = 1

        @Retention(AnnotationRetention.SOURCE)
        annotation class Style
    }

    /**
     * Switching to INDETERMINATE restarts the sweep from the left edge, and switching to
     * DETERMINATE cancels it. Any other value is stored but starts or stops nothing, and onDraw
     * then draws only the track.
     */
    @Style
    var progressStyle: Int = DETERMINATE
        set(@Style value) {
            field = value
            when (value) {
                DETERMINATE -> animation.cancel()
                INDETERMINATE -> {
                    indeterminateX = 0f
                    animation.setFloatValues(indeterminateX, width + indeterminateWidth)
                    animation.start()
                }
            }
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            // Clamped to 0..100, so -5 stores 0 and 150 stores 100; every change triggers a
            // redraw.
            field = Math.max(0, Math.min(100, value))
            invalidate()
        }
    /**
     * These give Kotlin callers setter functions. Their JVM names differ so they do not clash with
     * the properties' generated setters.
     */
    @JvmName("setProgressStyleCompat") fun setProgressStyle(@Style value: Int) { progressStyle = value }
    @JvmName("setProgressCompat") fun setProgress(value: Int) { progress = value }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LinearProgressBar)
        progHeight = a.getDimensionPixelSize(R.styleable.LinearProgressBar_lpb_thickness, defHeight.toInt())
        progPaint.color = a.getColor(R.styleable.LinearProgressBar_lpb_fill_color, yellow)
        progressStyle = a.getInt(R.styleable.LinearProgressBar_lpb_style, DETERMINATE)
        progress = Math.min(100, Math.max(0, a.getInt(R.styleable.LinearProgressBar_lpb_progress, 0)))
        a.recycle()

        bgPaint.color = progressBg
        // Width and height are still 0 during construction, so these rectangles stay empty until
        // onSizeChanged sets them.
        bgRect.set(0f, 0f, width.toFloat(), height.toFloat())
        progRect.set(0f, 0f, 0f, height.toFloat())

        animation.apply {
            repeatCount = ValueAnimator.INFINITE
            duration =   1500
            setFloatValues(0f, width + indeterminateWidth)
            interpolator = LinearInterpolator()
            // x runs from 0 to width + indeterminateWidth. While x is below indeterminateWidth,
            // the segment grows from the left edge; after that it keeps its full length and
            // slides. With indeterminateWidth 60 px and width 300: x 30 gives 0..30, x 200 gives
            // 140..200, and x 350 gives 290..350, which drawing clips to 300.
            addUpdateListener { anim ->
                val x = anim.animatedValue as Float
                indeterminateX = if (x < indeterminateWidth) 0f else x - indeterminateWidth
                currentWidth = if (x < indeterminateWidth) x else indeterminateWidth
                invalidate()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bgRect.set(0.0f, 0.0f, width.toFloat(), height.toFloat())
        progRect.set(0f, 0f, 0f, height.toFloat())
        // The sweep range follows the new width, each pass still starting from the left edge.
        animation.setFloatValues(0f, width + indeterminateWidth)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes the sweep that the last detach stopped.
        if (progressStyle == INDETERMINATE && !animation.isStarted) animation.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animator so it no longer invalidates a view that is off the window.
        animation.cancel()
    }

    override fun onDraw(canvas: Canvas?) {
        // A corner radius of half the height makes both ends fully round.
        canvas?.drawRoundRect(bgRect, height / 2f, height / 2f, bgPaint)

        when (progressStyle) {
            DETERMINATE -> drawProgress(canvas)
            INDETERMINATE -> drawIndeterminateProgress(canvas)
        }
    }

    private fun drawIndeterminateProgress(canvas: Canvas?) {
        // Clips the segment at the right edge during the last part of each pass.
        val right = Math.min(width.toFloat(), indeterminateX + currentWidth)
        progRect.set(indeterminateX, 0f, right, height.toFloat())
        canvas?.drawRoundRect(progRect, height / 2f, height / 2f, progPaint)
    }

    private fun drawProgress(canvas: Canvas?) {
        // A width of 200 and progress of 40 give a fill from 0 to 80.
        val right = width.toFloat() * (progress / 100f)
        progRect.set(0f, 0f, right, height.toFloat())
        canvas?.drawRoundRect(progRect, height / 2f, height / 2f, progPaint)
    }

    /**
     * The height resolves the configured thickness against the parent's constraint.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec,
                View.resolveSizeAndState(progHeight, heightMeasureSpec, 0))
    }
}
