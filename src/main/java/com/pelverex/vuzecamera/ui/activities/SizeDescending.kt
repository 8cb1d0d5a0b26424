/*
 * Orders DCFObject items by size, largest first, since b's size is compared with a's; null sizes
 * go last.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class SizeDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aSize = (a as DCFObject).size
        val bSize = (b as DCFObject).size
        return compareValues(bSize, aSize)
    }
}
