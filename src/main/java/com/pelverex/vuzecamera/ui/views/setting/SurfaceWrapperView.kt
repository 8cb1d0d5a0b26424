package com.pelverex.vuzecamera.ui.views.setting

import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.widget.FrameLayout

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.toDP

class SurfaceWrapperView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val mainSurface by bind<TextureView>(R.id.main_surface)

    @DrawableRes private var border: Int = 0

    private var size: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_texture_with_border, this)
        size = 2f.toDP(resources.displayMetrics).toInt()
    }

    val surfaceView: TextureView get() = mainSurface

    /**
     * border keeps the resource id that was last applied as the background.
     */
    fun setSelectedResource(@DrawableRes res: Int) {
        border = res
        setBackgroundResource(border)
    }

    /**
     * This captures a copy of this view's drawing cache and returns null when no cache bitmap could
     * be built. Caching is switched off again before returning, which recycles the cache itself.
     */
    fun getCurrentImage() : Bitmap? {
        isDrawingCacheEnabled = true
        buildDrawingCache()
        val cacheBM = drawingCache?.let { it.copy(it.config, false) }
        isDrawingCacheEnabled = false
        return cacheBM
    }

}
