/*
 * Draws a blurred, downscaled snapshot of another view behind this layout's children and covers it
 * with an overlay color. On each onDraw, prepare sizes pooled bitmaps and RenderScript allocations
 * to the target; the target is then drawn into a shrunken canvas, blur runs ScriptIntrinsicBlur,
 * and the result is scaled back up at the target's offset. The RenderScript context is created in
 * init or on attach and destroyed on detach, which forces prepare to rebuild its allocations.
 * recycle returns the bitmaps to SimpleBitmapPool, and computeScroll drives an optional
 * ViewDragHelper.
 */
package com.pelverex.vuzecamera.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewCompat
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import com.pelverex.vuze.helpers.SimpleBitmapPool
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bindColor

/**
 * A [ConstraintLayout] that renders the blurred version of a
 * target view behind its children.
 */
@Suppress("MemberVisibilityCanBePrivate")
class BlurConstraintLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Two-slot buffer for getLocationOnScreen, with x at index 0 and y at index 1.
     */
    private var locations: IntArray? = null

    private val defaultColor: Lazy<Int> = context.bindColor(R.color.default_blur_color)

    /**
     * Factor by which the dimensions of blurredView are scaled down before blurring
     */
    private var downsampleFactor: Int = 0

    /**
     * The color drawn over the blurred image, defaults to [defaultColor]
     */
    private var color: Int = 0

    private var renderScript: RenderScript? = null

    private var blurScript: ScriptIntrinsicBlur? = null

    /**
     * Defaults to 25 unless the blurRadius attribute sets it; ScriptIntrinsicBlur accepts radii
     * above 0 up to 25.
     */
    private var blurRadius: Float = 25f

    private var blurredView: View? = null

    /**
     * Holds the target size seen by the last rebuild in prepare, and a change triggers a new
     * rebuild.
     */
    private var blurredViewWidth: Int = 0
    private var blurredViewHeight: Int = 0

    private var blurringCanvas: Canvas? = null

    private var bitmapToBlur: Bitmap? = null

    private var blurredBitmap: Bitmap? = null

    private var blurInput: Allocation? = null
    private var blurOutput: Allocation? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BlurConstraintLayout)
        blurRadius = a.getFloat(R.styleable.BlurConstraintLayout_blurRadius, 25f)
        // In the layout editor no RenderScript is created, and onAttachedToWindow makes the same
        // check.
        if (!isInEditMode) {
            renderScript = RenderScript.create(context)
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            blurScript!!.setRadius(blurRadius)
        }
        this.locations = IntArray(2)
        // Defaults to 2, which halves each dimension.
        downsampleFactor = a.getInt(R.styleable.BlurConstraintLayout_downsampleFactor, 2)
        color = a.getColor(R.styleable.BlurConstraintLayout_overlayColor, defaultColor.value)
        a.recycle()
    }

    fun setBlurredView(blurredView: View?) {
        // A null argument leaves the current target unchanged.
        if(blurredView != null) {
            this.blurredView = blurredView
            // Redraws this layout after each layout pass of the target's tree, so the blur follows
            // the target's changes.
            this.blurredView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    invalidate()
                }
            })
        }
    }

    private var mDragHelper: ViewDragHelper? = null
    fun setDragHelper(mDragHelper: ViewDragHelper) {
        this.mDragHelper = mDragHelper
    }

    override fun computeScroll() {
        super.computeScroll()
        if (mDragHelper == null)
            return
        // continueSettling(true) returns true while a settle animation is still running, so
        // another frame is requested until it ends.
        if (mDragHelper!!.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (blurredView != null) {
            if (prepare()) {
                // A solid-color background is used to fill the bitmap; otherwise it is cleared to
                // transparent so the previous frame's pixels don't remain.
                if (blurredView!!.background != null && blurredView!!.background is ColorDrawable) {
                    bitmapToBlur!!.eraseColor((blurredView!!.background as ColorDrawable).color)
                } else {
                    bitmapToBlur!!.eraseColor(Color.TRANSPARENT)
                }
                blurredView!!.draw(blurringCanvas)
                blur()
                getLocationOnScreen(locations)
                val left = locations!![0]
                val top = locations!![1]

                canvas.save()
                // Moves from this layout's screen position to the target's x and y; for example, a
                // target at (0,0) with this layout on screen at (0,300) translates by (0,-300).
                canvas.translate(blurredView!!.x - left, blurredView!!.y - top)
                // Undoes the 1/downsampleFactor scale of blurringCanvas; with factor 2, a 544x964
                // bitmap for a 1080x1920 target covers 1088x1928.
                canvas.scale(downsampleFactor.toFloat(), downsampleFactor.toFloat())
                canvas.drawBitmap(blurredBitmap!!, 0f, 0f, null)
                canvas.restore()
            }
            // The overlay is drawn whenever a target is set, even when prepare returned false.
            canvas.drawColor(color)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A detach destroyed the RenderScript context, so an attach after it makes a new one.
        if (renderScript == null && !isInEditMode) {
            renderScript = RenderScript.create(context)
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            blurScript!!.setRadius(blurRadius)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        renderScript?.destroy()
        // The allocations belonged to the destroyed context, so the next frame builds them again.
        renderScript = null
        blurringCanvas = null
    }

    /**
     * Requires prepare to have returned true: it copies the pixels in, binds the input, blurs into
     * blurOutput, then copies the result into blurredBitmap.
     */
    private fun blur() {
        blurInput!!.copyFrom(bitmapToBlur)
        blurScript!!.setInput(blurInput)
        blurScript!!.forEach(blurOutput)
        blurOutput!!.copyTo(blurredBitmap)
    }

    private fun prepare(): Boolean {
        val width = blurredView!!.width
        val height = blurredView!!.height

        // Rebuilds when the canvas was cleared (on the first draw, after a detach or after
        // recycle) or when the target's size changed.
        if (blurringCanvas == null || blurredViewWidth != width || blurredViewHeight != height) {
            blurredViewWidth = width
            blurredViewHeight = height

            // Integer division truncates, so a width of 1081 with factor 2 gives 540.
            val scaledWidth = width / downsampleFactor
            val scaledHeight = height / downsampleFactor

            // Make sure width and height are multiples of 4
            val scaledWidthNotMult4 = scaledWidth % 4
            val scaledHeightNotMult4 = scaledHeight % 4
            // Always adds 4 after rounding down: 540 gives 544, 541 gives 544, and a width of 0
            // gives 4.
            val scaledWidthMult4 = scaledWidth - scaledWidthNotMult4 + 4
            val scaledHeightMult4 = scaledHeight - scaledHeightNotMult4 + 4

            // Bitmaps are replaced only when the rounded size differs, and the old ones go back to
            // the pool before new ones are taken; if either get returns null, prepare returns
            // false and onDraw skips the blurred image for that frame.
            if (blurredBitmap == null || blurredBitmap!!.width != scaledWidthMult4 || blurredBitmap!!.height != scaledHeightMult4) {
                if (bitmapToBlur != null) {
                    SimpleBitmapPool.put(bitmapToBlur!!)
                }
                bitmapToBlur = SimpleBitmapPool.get(scaledWidthMult4, scaledHeightMult4, Bitmap.Config.ARGB_8888)
                if (bitmapToBlur == null) {
                    return false
                }

                if (blurredBitmap != null) {
                    SimpleBitmapPool.put(blurredBitmap!!)
                }
                blurredBitmap = SimpleBitmapPool.get(scaledWidthMult4, scaledHeightMult4, Bitmap.Config.ARGB_8888)
                if (blurredBitmap == null) {
                    return false
                }
            }

            // The canvas and allocations are rebuilt on every pass through this branch, even when
            // the bitmaps were kept, because a RenderScript context made after a reattach needs
            // new allocations.
            blurringCanvas = Canvas(bitmapToBlur!!)
            // Drawing the full-size target through this scale fills the downscaled bitmap.
            blurringCanvas!!.scale(1f / downsampleFactor, 1f / downsampleFactor)

            /*
            Allocation holding the bitmap to blur
             */
            blurInput = Allocation.createFromBitmap(renderScript, bitmapToBlur,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
            /*
            Allocation receiving the blurred output
             */
            blurOutput = Allocation.createTyped(renderScript, blurInput!!.type)
        }

        return true
    }

    /**
     * Returns both bitmaps to the pool and drops every reference; onDraw then draws nothing until
     * setBlurredView is called again, and the RenderScript context stays alive until detach.
     */
    fun recycle() {
        if(blurredBitmap != null) {
            SimpleBitmapPool.put(blurredBitmap!!)
        }
        if(bitmapToBlur != null) {
            SimpleBitmapPool.put(bitmapToBlur!!)
        }
        blurredView = null
        blurringCanvas = null
        bitmapToBlur = null
        blurredBitmap = null
        blurOutput = null
        blurInput = null
        locations = null
        mDragHelper = null
    }
}
