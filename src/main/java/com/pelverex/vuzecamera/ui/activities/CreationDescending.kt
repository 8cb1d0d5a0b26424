/*
 * Orders DCFObject items by creation, latest first, because b is passed before a; a null creation
 * sorts last.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class CreationDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aCreation = (a as DCFObject).creation
        val bCreation = (b as DCFObject).creation
        return compareValues(bCreation, aCreation)
    }
}
