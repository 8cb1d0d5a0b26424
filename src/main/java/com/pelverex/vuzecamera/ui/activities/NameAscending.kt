/*
 * Orders DCFObject items by name, ascending; a null name comes first, and an item that is not a
 * DCFObject makes the cast throw.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class NameAscending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aName = (a as DCFObject).name
        val bName = (b as DCFObject).name
        return compareValues(aName, bName)
    }
}
