/*
 * Orders DCFObject items by objectCount, smallest first: for counts 2 and 5, compare returns a
 * negative value, so 2 comes first.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class ObjectCountAscending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aObjectCount = (a as DCFObject).objectCount
        val bObjectCount = (b as DCFObject).objectCount
        return compareValues(aObjectCount, bObjectCount)
    }
}
