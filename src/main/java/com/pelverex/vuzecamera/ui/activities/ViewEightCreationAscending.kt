/*
 * Orders DCFObject items by creation ascending, the same ordering as CreationAscending; an item
 * whose creation is null precedes every item with a value.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

import java.util.Comparator

import kotlin.comparisons.compareValues

class ViewEightCreationAscending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aCreation = (a as DCFObject).creation
        val bCreation = (b as DCFObject).creation
        return compareValues(aCreation, bCreation)
    }
}
