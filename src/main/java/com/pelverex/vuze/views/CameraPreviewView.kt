/*
 * Hosts the inflated preview layout and exposes its TextureView. It takes rotated bitmap snapshots
 * of the surface. Start, pause and stop calls go to VuzeManager, which receives this view for
 * preview playback.
 */
package com.pelverex.vuze.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout

import com.pelverex.vuze.R
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.helpers.SimpleBitmapPool
import com.pelverex.vuze.player.Player

import io.reactivex.Observable

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat

/**
 * UI wrapper around TextureView
 */
class CameraPreviewView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
	init {
		LayoutInflater.from(context).inflate(R.layout.preview_layout, this)
	}

	/**
	 * Initializers run in declaration order, so this must stay below the init block, or
	 * findViewById finds no inflated view and the cast fails.
	 */
	var textureView: TextureView = findViewById(R.id.texture_view) as TextureView
		private set

	/**
	 * The source bitmap goes back to the pool once copied into a Mat. The result comes from the
	 * pool with width and height swapped, so a 1920x1080 surface gives 1080x1920. The caller owns
	 * the returned bitmap.
	 */
	fun surfaceSnapshot(): Bitmap? {
		val bitmap = textureView.getBitmap(SimpleBitmapPool.get(textureView.width, textureView.height,
				Bitmap.Config.ARGB_8888))
		val mat = Mat()
		val finalMat = Mat()
		Utils.bitmapToMat(bitmap, mat)
		SimpleBitmapPool.put(bitmap)

		Core.rotate(mat, finalMat, Core.ROTATE_90_COUNTERCLOCKWISE)

		val result = SimpleBitmapPool.get(finalMat.cols(), finalMat.rows(),
				Bitmap.Config.ARGB_8888)
		Utils.matToBitmap(finalMat, result)

		// Mats hold native memory that garbage collection does not free promptly.
		mat.release()
		finalMat.release()
		return result
	}

	fun startPlaying(ip: String): Observable<Player.PlayerState>? = VuzeManager.startPreview(ip, this)

	fun pause(): Observable<Player.PlayerState>? = VuzeManager.pausePreview()

	fun stop(): Observable<Player.PlayerState>? = VuzeManager.stopPreview()

	override fun performClick(): Boolean {
		super.performClick()
		// Reports the click as handled only while the view is not VISIBLE.
		return visibility != View.VISIBLE
	}
}
