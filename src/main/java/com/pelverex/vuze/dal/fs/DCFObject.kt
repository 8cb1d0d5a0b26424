/*
 * Models one camera storage entry, either a folder or a capture grouped from several raw files,
 * and turns captures into thumbnails and stitched panoramas. Folders are filled through
 * addRawFile, which groups raw files into child objects by objectId; invalidateObjects then marks
 * incomplete children with NONE. Thumbnails download per-lens images from the camera's HTTP server
 * into the cache dir, crop each on the main thread and join them side by side. Stitching downloads
 * eight JPEGs plus CSV and YML calibration files, then stitches them with OpenCV while reporting
 * each stage through one shared StitchProgress instance.
 */
package com.pelverex.vuze.dal.fs

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.pelverex.stitcher.Stitcher
import com.pelverex.vuze.R
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.helpers.SimpleBitmapPool

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

import okio.Okio

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc

/**
 * Equality and hash use only path, overriding the generated data-class versions, so objects with
 * equal paths but different size or type count as equal.
 */
data class DCFObject(val path: String) {

    companion object {

        private const val STITCH_3D_360_WIDTH = 3840
        private const val STITCH_3D_360_HEIGHT = 3840

        const val TMB_30FPS_WIDTH = 544

        private val BASE_URL = "http://${VuzeCamera.CAMERA_HOST}:81"

        private val YML_URL = "$BASE_URL/DCIM/MISC/%s.yml"

        internal val httpClient = OkHttpClient.Builder().build()

        /**
         * Source-only markers for Int values; DCFType tags the type field below.
         */
        @Target(AnnotationTarget.TYPE)
        @Retention(AnnotationRetention.SOURCE)
        annotation class DCFType


        @Target(AnnotationTarget.TYPE)
        @Retention(AnnotationRetention.SOURCE)
        annotation class ImageFormat

        @Target(AnnotationTarget.TYPE)
        @Retention(AnnotationRetention.SOURCE)
        annotation class StitchingStep


        /**
         * NONE and DONE share 3, and DOWNLOAD and STITCH share 1 and 2 with STILL and VIDEO, so
         * the values alone cannot tell these apart.
         */
        const val NONE = 3
        const val FOLDER = 0
        const val STILL = 1
        const val VIDEO = 2
        const val DONE = 3
        const val ERROR = -1

        const val FORMAT_3D_360 = 0
        const val FORMAT_2D_360 = 1

        const val DOWNLOAD = 1
        const val STITCH = 2

        internal var PAGE_SIZE = 150

        const val ROOT_DIR = "/DCIM"

        const val PADDING = 0
    }

    /**
     * One instance is mutated and re-emitted at each stage, so subscribers holding an earlier
     * emission see later changes to it.
     */
    data class StitchProgress(var step: Int = 0, var bitmap: Bitmap? = null,
                              var ymlFile: File? = null, var csvFile: File? = null,
                              var dcfObject: DCFObject)

    val name: String = path.substringAfterLast(File.separatorChar)
    /**
     * Drops one trailing underscore and digit, so "ABC_3" and "ABC_7" share the id "ABC", while
     * "ABC_12" is kept whole.
     */
    val objectId: String = path.replace(Regex("_\\d$"), "")

    var size: Long = -1
        internal set

    var type: @DCFType Int = NONE
        internal set

    var creation: Long = -1
        internal set

    internal var dcfObjects: MutableMap<String, DCFObject>? = null

    /**
     * Newest first by creation; null until a raw file has been added to this folder.
     */
    val objectsList: List<DCFObject>?
        get() = dcfObjects?.values?.sortedByDescending { it.creation }

    private var rawFiles: MutableList<DCFRawFile>? = null

    override fun equals(other: Any?): Boolean {
        return other is DCFObject && path == other.path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    fun isFile(): Boolean {
        return type != FOLDER
    }

    fun isDirectory(): Boolean {
        return type == FOLDER
    }


    val objectCount: Int
        get() {
            // -1 tells an object with no child map apart from an empty folder.
            return dcfObjects?.size ?: -1
        }


    /**
     * Only a FOLDER, or an object that already has a child map, accepts raw files; anything else
     * returns false. The first raw file for an id creates its child, and later ones append to it.
     */
    internal fun addRawFile(rawFile: DCFRawFile): Boolean {
        if (type == FOLDER && dcfObjects == null) {
            dcfObjects = mutableMapOf()
        }
        dcfObjects?.let {
            if (!it.containsKey(rawFile.objectId)) {
                it[rawFile.objectId] = DCFObject(rawFile.objectId)
            }
            (it[rawFile.objectId])?.let { obj ->
                if (obj.rawFiles == null) {
                    obj.rawFiles = mutableListOf<DCFRawFile>()
                }
                obj.rawFiles?.add(rawFile)
                // Each raw size is added to both the child and this folder.
                obj.size += rawFile.size
                size += rawFile.size
                // The first raw file's creation time is kept, and later ones do not replace it.
                if (obj.creation == -1L) {
                    obj.creation = rawFile.creation
                }
                // Given the shared values, a FOLDER raw entry makes the child VIDEO (2) and a
                // STILL raw file makes it STILL (1).
                if (rawFile.type == FOLDER) {
                    obj.type = STITCH
                } else if (rawFile.type == STILL) {
                    obj.type = DOWNLOAD
                }
                return true
            }
        }

        return false
    }

    internal fun invalidateObjects() {
        dcfObjects?.values?.forEach {
            if (it.isObjectCorrupted()) it.type = NONE
        }
    }


    internal fun isObjectCorrupted(): Boolean {
        when (type) {
            FOLDER -> return false
            // A still needs exactly eight STILL raw files, and a video needs at least one raw file
            // of type 2. Without rawFiles, or for any other type, the object counts as corrupted.
            STILL -> rawFiles?.let { return it.count { it.type == STILL } != 8 } ?: return true
            VIDEO -> rawFiles?.let { return it.none { it.type == STITCH } } ?: return true
        }

        return true
    }

    fun getThumbnail(context: Context): Observable<Bitmap>? {
        return when (type) {
            STILL -> generateStillThumbnail(context)
            VIDEO -> generateVideoThumbnail(context)
            else -> null
        }

    }


    private fun getCSVFile(context: Context): Observable<File> {
        // The CSV file shares the capture's objectId.
        return downloadFileAndSaveToCache(context, objectId, DCFRawFile.CSV)
    }


    private fun getYMLFile(context: Context, csvFile: File): Observable<File> {
        // The YML id is the text after the first "=" on the CSV's first line, or the whole line if
        // it has none. An empty CSV throws here, and flatMap turns that into an error.
        val ymlObjectId = csvFile.readLines()[0].substringAfter("=")
        return downloadFileAndSaveToCache(context, ymlObjectId, DCFRawFile.YML)
    }

    fun generateStitchedImage(context: Context, format: Int = FORMAT_3D_360): Observable<StitchProgress> {
        // Non-still objects complete without emitting anything.
        return Observable.create { emitter ->
            if (type != STILL) {
                emitter.onComplete()
                return@create
            }
            val progress = StitchProgress(dcfObject = this)
            progress.step = DOWNLOAD
            emitter.onNext(progress)
            // Each download runs synchronously on the subscribing thread, so buffer(8) receives
            // files 1 to 8 in order. Any failed download ends the stream with an error.
            Observable.just(1, 2, 3, 4, 5, 6, 7, 8)
                    .flatMap { downloadFileAndSaveToCache(context, "$objectId" + "_" + it, DCFRawFile.JPEG) }
                    .buffer(8)
                    .subscribe({ fileList ->
                        getCSVFile(context).doOnNext { progress.csvFile = it }.flatMap { getYMLFile(context, it) }.subscribe({ ymlFile ->
                            progress.ymlFile = ymlFile
                            // A calibration file whose first line lacks "YAML" ends in an ERROR
                            // step without stitching.
                            if (!ymlFile.readLines()[0].contains("YAML", ignoreCase = true)) {
                                progress.step = ERROR
                                emitter.onNext(progress)
                            } else {
                                progress.step = STITCH
                                emitter.onNext(progress)
                                progress.bitmap = when (format) {
                                    FORMAT_3D_360 -> stitchImages3D360(context, fileList, ymlFile)
                                    else -> stitchImages2D360(context, fileList, ymlFile)
                                }
                                progress.step = DONE
                                emitter.onNext(progress)
                            }
                            emitter.onComplete()
                        }, { emitter.onError(it) })
                    }, { emitter.onError(it) })
        }

    }


    private fun stitchImagesMat3D360(context: Context, files: Iterable<File>, ymlFile: File): Mat {
        // The nadir drawable is passed to the stitcher as its mask.
        val mask: Mat = Utils.loadResource(context, R.drawable.nadir)
        val mat: Mat = Mat(STITCH_3D_360_HEIGHT, STITCH_3D_360_WIDTH, CvType.CV_8UC3)
        val mats: MutableList<Mat> = mutableListOf()
        // imread loads BGR, which is why the result is converted to RGB after stitching.
        files.forEach { mats.add(Imgcodecs.imread(it.absolutePath)) }
        Stitcher.stitchImages(mats, ymlFile.readText(), "", mask, mat)
        mats.forEach { it.release() }
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2RGB)
        return mat
    }


    internal fun stitchImages3D360(context: Context, files: Iterable<File>, ymlFile: File): Bitmap {
        val mat = stitchImagesMat3D360(context, files, ymlFile)
        val bitmap = SimpleBitmapPool.get(mat.width(), mat.height(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(mat, bitmap)
        mat.release()
        return bitmap
    }

    internal fun stitchImages2D360(context: Context, files: Iterable<File>, ymlFile: File): Bitmap {
        val mat = stitchImagesMat3D360(context, files, ymlFile)
        // Keeps the top half of the rows, so a 3840 by 3840 result gives 3840 by 1920.
        val upMat = mat.submat(0, mat.rows() / 2, 0, mat.cols())
        val bitmap = SimpleBitmapPool.get(upMat.width(), upMat.height(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(upMat, bitmap)
        mat.release()
        upMat.release()
        return bitmap
    }

    internal fun downloadFileAndSaveToCache(context: Context, objectId: String, type: Int): Observable<File> {
        return Observable.create {
            // The client lives in the companion object, so this lock allows only one download at a
            // time across all objects.
            synchronized(httpClient) {
                // type 3 is the calibration YML file, kept in the MISC folder
                val fileUrl = if (type == DCFRawFile.YML) String.format(YML_URL, objectId) else "$BASE_URL${objectId}.${DCFRawFile.getExtension(type)}"
                val request = Request.Builder()
                        .url(fileUrl)
                        .get()
                        .build()

                val res = httpClient.newCall(request).execute()

                // Separators are removed from the id to form a flat cache name, so
                // "/DCIM/100/ABC_1" becomes "DCIM100ABC_1" plus the extension. An earlier copy is
                // overwritten.
                val f = File(context.cacheDir, "${objectId.replace(File.separator, "")}.${DCFRawFile.getExtension(type)}")
                res.use {
                    // An error status, e.g. 404 for a file not on the card, fails the download.
                    if (!res.isSuccessful) throw IOException("HTTP ${res.code()} for $fileUrl")
                    // The file is fully written and closed before it is emitted below.
                    val sink = Okio.buffer(Okio.sink(f))
                    sink.use {
                        sink.writeAll(res.body()!!.source())
                        sink.flush()
                    }
                }

                it.onNext(f)
                it.onComplete()
            }
        }
    }


    private fun generateStillThumbnail(context: Context): Observable<Bitmap> {
        // Lenses 1, 3, 5 and 7 become strip positions 1 to 4, one piece each.
        return downloadAndGenerateThumbnail(context,
                false,
                MatWrapper(objectId + "_1", 1),
                MatWrapper(objectId + "_3", 2),
                MatWrapper(objectId + "_5", 3),
                MatWrapper(objectId + "_7", 4))
    }

    private fun generateVideoThumbnail(context: Context): Observable<Bitmap> {
        // Each of the two video thumbnails splits into two pieces, which also gives four.
        return downloadAndGenerateThumbnail(context,
                true,
                MatWrapper(objectId + "_1", 1),
                MatWrapper(objectId + "_2", 2))
    }

    internal fun downloadImagesFromCamera(context: Context, isVideo: Boolean, vararg mats: MatWrapper): Observable<MatWrapper> {
        return Observable.create { emitter ->
            var count = 0
            // Downloads run on the IO scheduler, but decoding, cropping and the count run on the
            // main thread, so count is updated from one thread only.
            mats.forEach { matWrapper ->
                downloadFileAndSaveToCache(context, matWrapper.objectId, DCFRawFile.THUMBNAIL)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            matWrapper.mat = Imgcodecs.imread(it.absolutePath)
                            if (matWrapper.mat.empty()) {
                                emitter.tryOnError(Exception("Unable to download thumbnail"))
                                return@subscribe
                            }
                            cropImage(matWrapper, isVideo).forEach {
                                emitter.onNext(it)
                                ++count
                                // Completion comes after four pieces, which matches both callers:
                                // four stills of one piece each, or two video images of two pieces
                                // each.
                                if (count == 4) {
                                    emitter.onComplete()
                                }
                            }
                        }, { Log.e("DownloadBitmap", it.message ?: ""); emitter.tryOnError(it) }, { })
            }
        }
    }


    internal fun cropImage(matWrapper: MatWrapper, isVideo: Boolean): List<MatWrapper> {
        val tmpMat = Mat()
        // Rotates each image a quarter turn counterclockwise, so the width tested below is the
        // width after rotation.
        Core.rotate(matWrapper.mat, tmpMat, Core.ROTATE_90_COUNTERCLOCKWISE)
        Imgproc.cvtColor(tmpMat, tmpMat, Imgproc.COLOR_BGR2RGB)
        val mats: MutableList<MatWrapper> = mutableListOf()
        if (isVideo) {
            var mat1: Mat
            var mat2: Mat
            // A 544-wide image is cut into left and right halves of its top half; any other width
            // is cut into top and bottom halves. Source order 1 yields positions 1 and 2, and any
            // other order yields 3 and 4.
            if (tmpMat.cols() == TMB_30FPS_WIDTH) {
                mat1 = tmpMat.submat(Rect(PADDING, PADDING, tmpMat.cols() / 2, tmpMat.rows() / 2))
                mat2 = tmpMat.submat(Rect(tmpMat.cols() / 2, PADDING, tmpMat.cols() / 2, tmpMat.rows() / 2))
                mats.add(MatWrapper(matWrapper.objectId, if (matWrapper.order == 1) 1 else 3, mat1))
                mats.add(MatWrapper(matWrapper.objectId, if (matWrapper.order == 1) 2 else 4, mat2))
            } else {
                mat1 = tmpMat.submat(Rect(PADDING, PADDING, tmpMat.cols(), tmpMat.rows() / 2))
                mat2 = tmpMat.submat(Rect(PADDING, tmpMat.rows() / 2, tmpMat.cols(), tmpMat.rows() / 2))
                mats.add(MatWrapper(matWrapper.objectId, if (matWrapper.order == 1) 1 else 3, mat1))
                mats.add(MatWrapper(matWrapper.objectId, if (matWrapper.order == 1) 2 else 4, mat2))
            }
        } else {
            matWrapper.mat = tmpMat
            mats.add(matWrapper)
        }
        mats.forEachIndexed { index, it ->
            val size = it.mat.rows() * .9 / Math.sqrt(5.0)
            val x = (it.mat.cols() - size) / 2
            val y = (it.mat.rows() - size * 2) / 2
            val mat3: Mat = it.mat.submat(Rect(x.toInt(), y.toInt(), size.toInt(), (size * 2).toInt()))
            // Adds two black columns on the right without reading pixels outside the crop, and the
            // bordered copy replaces the crop.
            Core.copyMakeBorder(mat3, mat3, 0, 0, 0, 2, Core.BORDER_ISOLATED, Scalar(0.0, 0.0, 0.0))
            mats[index].mat = mat3
        }
        return mats
    }


    internal fun generateThumbnail(matList: List<MatWrapper>): Bitmap {
        val mat: Mat = Mat()
        //Sort list by order
        val sortedList = matList.sortedBy { it.order }
        val finalSet: MutableList<Mat> = mutableListOf()
        sortedList.forEach { finalSet.add(it.mat) }
        // hconcat requires equal row counts and types, which the equal-height crops provide. For
        // example, four 404-wide pieces give a 1616-wide strip.
        Core.hconcat(finalSet, mat)

        val bmp = SimpleBitmapPool.get(mat.width(), mat.height(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(mat, bmp)

        // All piece mats and the joined mat are released once the bitmap holds the pixels.
        matList.forEach { it.mat.release() }
        mat.release()

        return bmp

    }

    private fun downloadAndGenerateThumbnail(context: Context, isVideo: Boolean, vararg mats: MatWrapper): Observable<Bitmap> {
        return Observable.create { emitter ->
            val list: MutableList<MatWrapper> = mutableListOf()
            downloadImagesFromCamera(context, isVideo, *mats)
                    .subscribe({ list.add(it) }, { emitter.onError(it) }, {
                        emitter.onNext(generateThumbnail(list))
                        emitter.onComplete()
                    })
        }
    }

    /**
     * order is the piece's position in the final strip, from 1 to 4.
     */
    internal data class MatWrapper(val objectId: String, var order: Int, var mat: Mat = Mat())
}
