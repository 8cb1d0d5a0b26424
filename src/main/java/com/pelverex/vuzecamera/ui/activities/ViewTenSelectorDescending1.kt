/*
 * Sorts descending by the key f returns, comparing f(b) with f(a), so null keys end up last.
 */
package com.pelverex.vuzecamera.ui.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class ViewTenSelectorDescending1<T>(private val f: (T) -> Comparable<*>?) :
    Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues(f(b), f(a))
    }
}
