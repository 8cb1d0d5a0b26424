/*
 * Extension helpers for OpenCV Mat and Point3; each arithmetic operator writes into a freshly
 * allocated Mat and leaves both operands unchanged.
 */
package com.pelverex.opencv

import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfDouble
import org.opencv.core.Point3
import org.opencv.core.Scalar

fun Mat.normalize(): Mat {
    val dst = Mat()
    // With its defaults this scales to unit L2 norm, so the values 3 and 4 become 0.6 and 0.8.
    Core.normalize(this, dst)
    return dst
}

fun Point3.toMat(): MatOfDouble {
    return MatOfDouble(x, y, z)
}

// Reads a row vector or a column vector, depending on the shape
fun Mat.toPoint3(): Point3 {
    // A square Mat counts as a row; only channel 0 of each element is read.
    return if (this.cols() >= this.rows()) {
        Point3(this[0, 0][0], this[0, 1][0], this[0, 2][0])
    } else {
        Point3(this[0, 0][0], this[1, 0][0], this[2, 0][0])
    }
}

operator fun Mat.plus(rhs: Mat): Mat {
    val res = Mat()
    Core.add(this, rhs, res)
    return res
}

operator fun Mat.times(rhs: Mat): Mat {
    val res = Mat()
    // Core.multiply works element by element, not as a matrix product.
    Core.multiply(this, rhs, res)
    return res
}

operator fun Mat.times(rhs: Number): Mat {
    val res = Mat()
    Core.multiply(this, Scalar(rhs.toDouble()), res)
    return res
}

operator fun Mat.unaryMinus(): Mat {
    return times(-1.0)
}
