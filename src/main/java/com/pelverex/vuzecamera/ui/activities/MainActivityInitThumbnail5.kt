package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.functions.Predicate

internal class MainActivityInitThumbnail5 : Predicate<List<DCFObject>> {

    override fun test(it: List<DCFObject>): Boolean {
        // Empty lists are rejected here, since first() on one would throw.
        return !it.isEmpty()
    }
}
