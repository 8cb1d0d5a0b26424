/*
 * Holds a 3x3 single-channel double matrix and moves its nine values in and out in row-major
 * order, through arrays or lists.
 */
package com.pelverex.opencv

import org.opencv.core.CvType
import org.opencv.core.Mat

open class Matx33d : Mat{
    constructor() : super(3, 3, CvType.CV_64FC1)
    constructor(m00: Double, m01: Double, m02: Double,
                m10: Double, m11: Double, m12: Double,
                m20: Double, m21: Double, m22: Double
    ) : this() {
        fromArray(m00, m01, m02, m10, m11, m12, m20, m21, m22)
    }
    /**
     * Values fill the matrix row by row from (0,0), and an empty call leaves it untouched.
     */
    fun fromArray(vararg a: Double) {
        if (a.isEmpty())
            return
        put(0, 0, *a)
    }

    fun toArray(): DoubleArray {
        // checkVector counts the three rows of three values; a negative count means it rejected
        // the shape or type.
        val num = checkVector(3, CvType.CV_64FC1) * 3
        // A rejected shape or type gives -1, which is scaled here to -3.
        if (num < 0)
            throw RuntimeException("Native Mat has unexpected type or size: " + toString())
        val buff = DoubleArray(num)
        if (buff.size == 0)
            return buff
        get(0, 0, buff)
        return buff
    }

    /**
     * A null or empty list is ignored, so the current contents stay.
     */
    fun fromList(list: List<Double>?) {
        if (list == null || list.isEmpty())
            return
        fromArray(*list.toDoubleArray())
    }

    fun toList(): List<Double> {
        // The nine values come back in row-major order.
        return toArray().toList()
    }

}
