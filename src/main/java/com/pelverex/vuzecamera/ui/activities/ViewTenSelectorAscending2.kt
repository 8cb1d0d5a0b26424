/*
 * Sorts ascending by the key f extracts from each item; a null key sorts before non-null keys.
 */
package com.pelverex.vuzecamera.ui.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class ViewTenSelectorAscending2<T>(private val f: (T) -> Comparable<*>?) :
    Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues(f(a), f(b))
    }
}
