/*
 * Sorts ascending on f's key for each item; compareValues puts a null key ahead of every non-null
 * key.
 */
package com.pelverex.vuzecamera.ui.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class ViewTenSelectorAscending1<T>(private val f: (T) -> Comparable<*>?) :
    Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues(f(a), f(b))
    }
}
