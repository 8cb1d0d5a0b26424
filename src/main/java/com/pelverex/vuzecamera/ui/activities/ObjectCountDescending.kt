/*
 * Orders DCFObject items by objectCount, largest first: with counts 2 and 5 it computes
 * compareValues(5, 2), which is positive, so 5 sorts ahead.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class ObjectCountDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aObjectCount = (a as DCFObject).objectCount
        val bObjectCount = (b as DCFObject).objectCount
        return compareValues(bObjectCount, aObjectCount)
    }
}
