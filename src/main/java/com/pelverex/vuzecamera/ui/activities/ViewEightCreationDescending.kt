/*
 * Orders DCFObject items by creation, newest first, the same ordering as CreationDescending; the
 * swapped arguments put a null creation after every set value.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class ViewEightCreationDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aCreation = (a as DCFObject).creation
        val bCreation = (b as DCFObject).creation
        return compareValues(bCreation, aCreation)
    }
}
