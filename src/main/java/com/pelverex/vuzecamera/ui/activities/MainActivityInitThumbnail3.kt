package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.functions.Function

internal class MainActivityInitThumbnail3 : Function<List<DCFObject>, DCFObject> {

    override fun apply(it: List<DCFObject>): DCFObject {
        // Newest creation time first; throws NoSuchElementException on an empty list.
        return it.sortedByDescending { it.creation }
                .first()
    }
}
