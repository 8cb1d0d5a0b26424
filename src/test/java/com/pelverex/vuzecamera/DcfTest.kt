package com.pelverex.vuzecamera

import Camera.Storage.Dcf.Dcf
import Camera.Storage.Raw.Raw
import camerastub.CameraStub
import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuze.dal.fs.DCFRawFile
import org.junit.Assert.assertEquals
import org.junit.Test

class DcfTest : GalleryCase() {

    /** A folder of raw files, grouped into objects as the app groups a Raw.List answer. */
    private fun group(vararg names: String) = DCFObject("/DCIM/100MEDIA").apply {
        type = DCFObject.FOLDER
        names.forEachIndexed { i, name -> addRawFile(DCFRawFile("/DCIM/100MEDIA/$name", 100L + i, 10)) }
        invalidateObjects()
    }.objectsList!!.associate { it.name to it.type }

    private fun still(id: String, jpegs: Int) = (1..jpegs).map { "${id}_$it.JPG" } + listOf(1, 3, 5, 7).map { "${id}_$it.THM" } + "$id.CSV"

    @Test fun rawFilesGroupIntoObjects() {
        val objects = group(*(still("A0001", 8) + still("A0002", 7) + still("A0003", 9) +
                listOf("A0004.MP4", "A0004.CSV", "A0004_1.THM", "A0004_2.THM", "A0005.MP4", "A0005_1.THM", "A0006_1.jpg")).toTypedArray())
        assertEquals(mapOf("A0001" to DCFObject.STILL, "A0002" to DCFObject.NONE, "A0003" to DCFObject.NONE,
                "A0004" to DCFObject.VIDEO, "A0005" to DCFObject.NONE, "A0006" to DCFObject.NONE), objects)
        // Each object takes the creation of its first raw file; the list is newest first.
        assertEquals(listOf("A0006", "A0005", "A0004", "A0003", "A0002", "A0001"), objects.keys.toList())
    }

    @Test fun pagedListingsEnd() {
        // Pages of 2: the root's two folders fill page 0 exactly, so an empty page 1 ends it;
        // the media folder's 17 files end on the short page 8.
        camera.maxPageSize = 2
        val main = startMain()
        capture(photos = 1, videos = 1)
        val gallery = openGallery(main)
        openFolder(gallery, 2)

        val rootPages = sent(CameraStub.url(Dcf.List::class.java)).map { Dcf.List.parseFrom(it.data) }
                .filter { it.path == "/DCIM" }.map { it.page.pageNum }.toSet()
        assertEquals(setOf(0, 1), rootPages)
        val filePages = sent(CameraStub.url(Raw.List::class.java)).map { Raw.List.parseFrom(it.data) }
                .filter { it.path == CameraStub.DCF_FOLDER }.map { it.page.pageNum }.toSet()
        assertEquals((0..8).toSet(), filePages)
        assertEquals(listOf("CAM_0002", "CAM_0001"), names(gallery).drop(1))
    }
}
