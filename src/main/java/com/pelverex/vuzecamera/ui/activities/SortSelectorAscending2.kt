/*
 * Sorts items ascending by the key f returns for each one, with null keys placed first.
 */
package com.pelverex.vuzecamera.ui.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class SortSelectorAscending2<T>(private val f: (T) -> Comparable<*>?) :
    Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues(f(a), f(b))
    }
}
