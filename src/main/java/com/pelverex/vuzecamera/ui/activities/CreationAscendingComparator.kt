/*
 * Sorts elements by DCFObject creation, earliest first; any element that is not a DCFObject makes
 * the cast throw ClassCastException.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

class CreationAscendingComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int = compareValues((o as DCFObject).creation, (o1 as DCFObject).creation)
}
