/*
 * Sorts elements by the selector's key in descending order by swapping the arguments to
 * compareValues, so null keys sort last.
 */
package com.pelverex.vuzecamera.ui.activities

class SelectorDescendingComparator<T>(private val selector: (T) -> Comparable<*>?) : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues(selector(o1), selector(o))
    }
}
