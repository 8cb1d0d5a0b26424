/*
 * A 3x1 double column vector, filled from or read into arrays and lists of its values from top to
 * bottom.
 */
package com.pelverex.opencv

import org.opencv.core.CvType

open class Vec3d : Vec{
    constructor() :  super(3,CvType.CV_64FC1)
    constructor(m00: Double, m01: Double, m02: Double) : this() {
        fromArray(m00, m01, m02)
    }
    fun fromArray(vararg a: Double) {
        if (a.isEmpty())
            return
        put(0, 0, *a)
    }

    fun toArray(): DoubleArray {
        // For this 3x1 single-channel column, each row is one element, so the count is 3.
        val num = checkVector(1, CvType.CV_64FC1)
        if (num < 0)
            throw RuntimeException("Native Mat has unexpected type or size: " + toString())
        val buff = DoubleArray(num)
        if (buff.size == 0)
            return buff
        get(0, 0, buff)
        return buff
    }

    /**
     * Null or empty input leaves the current values in place.
     */
    fun fromList(list: List<Double>?) {
        if (list == null || list.isEmpty())
            return
        fromArray(*list.toDoubleArray())
    }

    fun toList(): List<Double> {
        return toArray().toList()
    }

}
