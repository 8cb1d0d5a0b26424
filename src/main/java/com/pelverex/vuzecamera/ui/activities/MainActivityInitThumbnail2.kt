package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.functions.Predicate

/**
 * Passes only non-empty listings
 */
internal class MainActivityInitThumbnail2 : Predicate<List<DCFObject>> {

    /**
     * On an empty list, first() would throw NoSuchElementException.
     */
    override fun test(it: List<DCFObject>): Boolean {
        return !it.isEmpty()
    }
}
