/*
 * Returns the first file of a listing; first() throws on an empty list, so empty listings must be
 * filtered out before this runs.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.functions.Function

internal class FirstFilePicker : Function<List<DCFObject>, DCFObject> {

    override fun apply(files: List<DCFObject>): DCFObject {
        return files.first()
    }
}
