/*
 * Returns the folder with the greatest creation value; ties keep their listing order because the
 * sort is stable, and first() throws on an empty list.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.functions.Function

internal class NewestFolderPicker : Function<List<DCFObject>, DCFObject> {

    override fun apply(folders: List<DCFObject>): DCFObject {
        return folders.sortedByDescending { it.creation }
                .first()
    }
}
