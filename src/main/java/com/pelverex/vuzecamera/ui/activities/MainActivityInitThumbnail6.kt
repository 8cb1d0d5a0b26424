package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.functions.Function

internal class MainActivityInitThumbnail6 : Function<List<DCFObject>, DCFObject> {

    override fun apply(it: List<DCFObject>): DCFObject {
        // Takes the list in its given order, without sorting by creation.
        return it.first()
    }
}
