package com.pelverex.vuzecamera.helpers

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment

import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuze.helpers.SimpleBitmapPool

import io.reactivex.Observable

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FSManager {

	/**
	 * Get bitmap thumbnail as file.
	 * Checks if thumbnail exist at file system
	 * otherwise create it and put it into thumbnails directory
	 * @param context Android context
	 * @param obj DCF video object from camera's fs
	 */
	fun getThumbnail(context: Context, obj: DCFObject): Observable<File> {
		// A thumbnail already on disk is emitted without asking the camera for it again.
		return Observable.create<File> { e ->
			val file = getThumbnailFile(obj)
			if(file.exists()) {
				e.onNext(file)
				e.onComplete()
			} else {
				// An object that is neither still nor video has no thumbnail: it completes without one.
				val thumbnail = obj.getThumbnail(context) ?: return@create e.onComplete()
				e.setDisposable(thumbnail.subscribe(
						{ bitmap ->
							saveBitmapToDisk(file, bitmap)
							e.onNext(file)
							e.onComplete()
						},
						{ t ->
							e.onError(t)
						}))
			}
		}
	}

	fun deleteAllThumbnails(): Boolean {
		// If the directory does not exist, listFiles returns null; the resulting exception is
		// caught and reported as false.
		try {
			File(getThumbnailsDir())
					.listFiles()
					.forEach(File::delete)
		} catch (e: Exception) {
			return false
		}

		return true
	}

	fun deleteObjectThumbnail(obj: DCFObject): Boolean {
		val file = getThumbnailFile(obj)
		if(file.exists()) {
			return file.delete()
		}
		// False also when there was no thumbnail to delete.
		return false
	}

	fun getStitchedFile(dcfObject: DCFObject) = File(File(getAppDir()).absolutePath, dcfObject.name + "_st.jpg")

	@Throws(IOException::class)
	fun saveBitmapToDisk(file: File, image: Bitmap?) {
		// A null image writes nothing and creates no file.
		if(image == null) return
		val output = BufferedOutputStream(FileOutputStream(file))
		try {
			image.compress(Bitmap.CompressFormat.JPEG, 100, output)
			output.flush()
		} catch (e: IOException) {
			// A partial file would be served as the thumbnail later.
			file.delete()
			throw e
		} finally {
			output.close()
		}
		SimpleBitmapPool.put(image) // let's put image back to pool
	}

	private fun getAppDir(): String {
		val dir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES)
		return dir.absolutePath + "/Vuze"
	}

	private fun getThumbnailsDir() = "${getAppDir()}${File.separator}.thumbnails"

	internal fun getThumbnailFile(obj: DCFObject): File {
		// create thumbnail dir if not exist
		val dir = File(getAppDir())
		// mkdir makes no parents, so the app directory has to exist before the thumbnails
		// directory.
		if (!dir.exists()) dir.mkdir()
		val thumbnailsDir = File(getThumbnailsDir())
		if (!thumbnailsDir.exists()) thumbnailsDir.mkdir()

		// Separators are replaced so the name stays one file in the thumbnails directory, and the
		// creation value tells apart objects with the same id: "A/B" with creation 5 gives
		// "A_B_5.jpg".
		return File(thumbnailsDir.absolutePath, obj.objectId
				.replace(File.separator, "_")
				+ "_" + obj.creation + ".jpg")
	}
}
