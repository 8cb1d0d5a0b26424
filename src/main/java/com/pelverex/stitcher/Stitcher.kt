/*
 * Loads the native stitching library when Stitcher is first used, then hands the native addresses
 * of the input, nadir and output matrices to one native call.
 */
package com.pelverex.stitcher

import org.opencv.core.Mat

object Stitcher {
    /**
     * Runs once, before any call, because initJ needs the library to be loaded already.
     */
    init{
        System.loadLibrary("StitchLibShared")
        initJ()
    }

    private external fun initJ()
    private external fun stitchImagesJ(images: LongArray,
                                       calibString: String,
                                       configString: String,
                                       nadir: Long,
                                       output: Long)

    fun stitchImages(
            images: Iterable<Mat>,
            calibString: String,
            configString: String,
            nadirImage: Mat,
            output: Mat) {
        val imgs : MutableList<Long> = ArrayList(
                if (images is Collection<*>) images.size else 10)
        images.forEach {
            imgs.add(it.nativeObjAddr)
        }
        stitchImagesJ(imgs.toLongArray(), calibString, configString, nadirImage.nativeObjAddr, output.nativeObjAddr)
    }
}
