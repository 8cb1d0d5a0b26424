/*
 * Sorts ascending by the key that f extracts from each item; a null key sorts before any non-null
 * key.
 */
package com.pelverex.vuzecamera.ui.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class SortSelectorAscending1<T>(private val f: (T) -> Comparable<*>?) :
    Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues(f(a), f(b))
    }

}
