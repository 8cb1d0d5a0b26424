/*
 * Orders DCFObject items by name in reverse by comparing b's name with a's; a null name sorts
 * last.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class NameDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aName = (a as DCFObject).name
        val bName = (b as DCFObject).name
        return compareValues(bName, aName)
    }
}
