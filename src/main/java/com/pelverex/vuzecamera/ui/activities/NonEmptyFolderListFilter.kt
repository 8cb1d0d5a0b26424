/*
 * Folder-listing predicate with the same logic as the file filter: an empty list gives false,
 * which protects any later step that calls first().
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.functions.Predicate

/**
 * Passes only non-empty listings
 */
internal class NonEmptyFolderListFilter : Predicate<List<DCFObject>> {

    override fun test(folders: List<DCFObject>): Boolean {
        return !folders.isEmpty()
    }
}
