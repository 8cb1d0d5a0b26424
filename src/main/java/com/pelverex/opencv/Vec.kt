/*
 * Base for single-column matrices with n rows and a given element type.
 */
package com.pelverex.opencv

import org.opencv.core.Mat

open class Vec : Mat{
    constructor(n : Int, type : Int) : super(n, 1, type)

}
