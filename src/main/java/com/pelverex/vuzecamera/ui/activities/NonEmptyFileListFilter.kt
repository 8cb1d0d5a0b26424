/*
 * Rx predicate that lets through only file listings with at least one entry and drops empty ones.
 */
package com.pelverex.vuzecamera.ui.activities

import com.pelverex.vuze.dal.fs.DCFObject
import io.reactivex.functions.Predicate

internal class NonEmptyFileListFilter : Predicate<List<DCFObject>> {

    override fun test(files: List<DCFObject>): Boolean {
        return !files.isEmpty()
    }
}
