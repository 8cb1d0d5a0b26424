/*
 * Sorts descending by comparing f(b) with f(a), so larger keys come first and null keys come last.
 */
package com.pelverex.vuzecamera.ui.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class ViewTenSelectorDescending2<T>(private val f: (T) -> Comparable<*>?) :
    Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues(f(b), f(a))
    }
}
