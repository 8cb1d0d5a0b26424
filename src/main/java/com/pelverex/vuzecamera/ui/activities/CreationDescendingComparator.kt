/*
 * Sorts elements by DCFObject creation, newest first, by handing the two creation values to
 * compareValues in swapped order.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject

class CreationDescendingComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o1 as DCFObject).creation, (o as DCFObject).creation)
    }
}
