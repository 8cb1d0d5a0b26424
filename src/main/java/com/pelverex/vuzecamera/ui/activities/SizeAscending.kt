/*
 * Orders DCFObject items by size, smallest first; an item that is not a DCFObject makes the cast
 * throw ClassCastException.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class SizeAscending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aSize = (a as DCFObject).size
        val bSize = (b as DCFObject).size
        return compareValues(aSize, bSize)
    }
}
