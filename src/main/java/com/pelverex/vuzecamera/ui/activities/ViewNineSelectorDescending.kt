/*
 * Sorts items descending by f's key; because the arguments are swapped, a null key comes after all
 * others.
 */
package com.pelverex.vuzecamera.ui.activities

import java.util.Comparator

import kotlin.comparisons.compareValues

class ViewNineSelectorDescending<T>(private val f: (T) -> Comparable<*>?) :
    Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return compareValues(f(b), f(a))
    }
}
