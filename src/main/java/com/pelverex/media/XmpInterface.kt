/*
 * Builds an XMP packet of GPano panorama properties for a JPEG and writes it back into that same
 * file as an APP1 segment. saveAttributes drives the flow: createXMP registers the namespace,
 * populateXMP fills in size, date and pose, and the packet is serialized. writeXMP then moves the
 * original aside and copies it back through saveJpegAttributes. The csv, horizontalFOVDegrees and
 * photosCount properties are read only inside saveAttributes, so set them before calling it.
 */
package com.pelverex.media

import android.graphics.BitmapFactory
import android.media.ExifInterface
import com.adobe.xmp.XMPDateTimeFactory
import com.adobe.xmp.XMPMeta
import com.adobe.xmp.XMPMetaFactory
import com.adobe.xmp.options.SerializeOptions
import com.pelverex.io.ByteOrderedDataOutputStream
import com.pelverex.opencv.Matx33d
import com.pelverex.opencv.Vec3d
import com.pelverex.opencv.normalize
import com.pelverex.opencv.plus
import com.pelverex.opencv.times
import com.pelverex.opencv.toMat
import com.pelverex.opencv.toPoint3
import com.pelverex.opencv.unaryMinus
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.asin
import kotlin.math.atan2
import org.opencv.android.OpenCVLoader
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point3

class XmpInterface(
        val file: File
) {
    companion object {
        /**
         * Chunk size for copying the bytes that follow SOI into the output file.
         */
        private const val BUFFER_SIZE = 4096
        /**
         * Kotlin bytes are signed, so the JPEG marker bytes 0xFF, 0xE1 and 0xD8 appear as negative
         * literals.
         */
        private const val MARKER: Byte = -1
        private const val MARKER_APP1: Byte = -31
        private const val MARKER_SOI: Byte = -40

        const val XMP_NS_GSV = "http://ns.google.com/photos/1.0/panorama/"

        // The std says that XMP should have this header at the beginning
        const val MainXMPSignatureString = "http://ns.adobe.com/xap/1.0/\u0000"

        /**
         * Parses the EXIF DateTime layout in the device default time zone, because the EXIF value
         * has no zone of its own.
         */
        private val exifDateParser = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)

        init {
            // Loads the OpenCV native library once, when the class is first used, before
            // calculateView creates any Mat.
            OpenCVLoader.initDebug()
        }
    }

    /**
     * The EXIF data is read when the object is built, so later edits to the file are not seen.
     */
    private val exif = ExifInterface(file.path)
    /**
     * When csv is null, calculateView returns a zero pose.
     */
    var csv: ExifCsv? = null
    var horizontalFOVDegrees = 90.0
    var photosCount = 1

    constructor(filenameJPEG: String) : this(File(filenameJPEG))

    /**
     * Rewrites the file in place. Each call inserts one more XMP segment, because segments that
     * already exist are copied through unchanged.
     */
    fun saveAttributes() = appendXMP(file, exif, csv)

    private fun appendXMP(file: File, exif: ExifInterface, csv: ExifCsv?) {
            createXMP().apply {
                populateXMP(this, file, exif, csv)
                // Compact, unindented output with minimal padding keeps the packet small, because
                // the APP1 length field written later is 16 bits.
                writeXMP(XMPMetaFactory.serializeToBuffer(this,
                        SerializeOptions()
                                .setUseCanonicalFormat(true)
                                .setUseCompactFormat(true)
                                .setIndent("")
                                .setNewline("")
                                .setPadding(1)
                    ), file)
            }
    }



    private fun createXMP() = XMPMetaFactory.getSchemaRegistry().let {
            // Registering the prefix makes the GPano properties serialize under the "GPano"
            // prefix. The !! asserts that the factory returned a value.
            it.registerNamespace(XMP_NS_GSV, "GPano")
            XMPMetaFactory.create()!!
    }



    private fun populateXMP(xmpMeta: XMPMeta, file: File, exif: ExifInterface, csv: ExifCsv?) {
        var width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
        var height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)

        // Falls back to decoding the whole image when EXIF has no usable dimensions.
        if (width <= 0 || height <= 0) {
            val bitmap = BitmapFactory.decodeFile(file.path)
            width = bitmap.width
            height = bitmap.height
            bitmap.recycle()
        }

        val exifDate = exif.getAttribute(ExifInterface.TAG_DATETIME)
        val cal = Calendar.getInstance()
        // EXIF DateTime takes precedence, and the file modification time is used only when that
        // tag is absent.
        if (exifDate != null) {
            cal.time = parseDateTimeFromExif(exifDate)
        } else {
            cal.timeInMillis = file.lastModified()
        }

        val time = XMPDateTimeFactory.createFromCalendar(cal)
        val view = calculateView(csv)

        // generate xmp
        with (xmpMeta) {
            setPropertyBoolean(XMP_NS_GSV, "UsePanoramaViewer", true)
            setProperty(XMP_NS_GSV, "CaptureSoftware", "Vuze")
            setProperty(XMP_NS_GSV, "StitchingSoftware", "Vuze")

            setProperty(XMP_NS_GSV, "ProjectionType", "equirectangular")


            // calculateView returns pitch in x, roll in y and heading in z.
            setPropertyDouble(XMP_NS_GSV, "PoseHeadingDegrees", view.z)
            setPropertyDouble(XMP_NS_GSV, "PosePitchDegrees", view.x)
            setPropertyDouble(XMP_NS_GSV, "PoseRollDegrees", view.y)

            // toInt truncates toward zero, so a heading of 12.7 becomes 12 and -3.9 becomes -3.
            setPropertyInteger(XMP_NS_GSV, "InitialViewHeadingDegrees", view.z.toInt())
            setPropertyInteger(XMP_NS_GSV, "InitialViewPitchDegrees", view.x.toInt())
            setPropertyInteger(XMP_NS_GSV, "InitialViewRollDegrees", view.y.toInt())

            setPropertyDouble(XMP_NS_GSV, "InitialHorizontalFOVDegrees", horizontalFOVDegrees)


            // The cropped area equals the full panorama, so the image is declared as an uncropped
            // equirectangular image.
            setPropertyInteger(XMP_NS_GSV, "CroppedAreaLeftPixels", 0)
            setPropertyInteger(XMP_NS_GSV, "CroppedAreaTopPixels", 0)
            setPropertyInteger(XMP_NS_GSV, "CroppedAreaImageWidthPixels", width)
            setPropertyInteger(XMP_NS_GSV, "CroppedAreaImageHeightPixels", height)
            setPropertyInteger(XMP_NS_GSV, "FullPanoWidthPixels" ,width)
            setPropertyInteger(XMP_NS_GSV, "FullPanoHeightPixels", height)

            // Both dates are set to the single capture time, which suits one source image.
            setPropertyDate(XMP_NS_GSV, "FirstPhotoDate" ,time)
            setPropertyDate(XMP_NS_GSV, "LastPhotoDate", time)

            setPropertyInteger(XMP_NS_GSV, "SourcePhotosCount", photosCount)
            setPropertyBoolean(XMP_NS_GSV, "ExposureLockUsed", false)
        }
    }

    private fun parseDateTimeFromExif(str: String) = exifDateParser.parse(str)

    /**
     * Turns the accelerometer reading into pitch, roll and heading in degrees. The result stays
     * (0, 0, 0) when csv is null.
     */
    private fun calculateView(csv: ExifCsv?): Point3 {
        val viewInDegrees = Point3()
        csv?.let {
            val m = -it.accelerometer.toMat().normalize()
            // và matrix để nó thành ma trận xoay, dùng Rodrigues formula, case normalVec và m song song ngược chiều ko dùng được.
            val normalVector = Vec3d(0.0, 0.0, 1.0) // normal vector of the plane that perpendicular to the ground
            val eyeMatrix = Mat.eye(3, 3, CvType.CV_64FC1)
            // Builds a rotation M that carries (0,0,1) onto m as I + [v]x + [v]x²/(1+c), where v
            // is the cross product and c the dot product. At c = -1 the divisor is zero, so the
            // else branch uses diag(1,-1,-1), a half turn about x that maps (0,0,1) to (0,0,-1).
            val M = if (normalVector.dot(m) != -1.0) {
                val v = normalVector.cross(m)
                val vector3 = v.toPoint3()
                val crossProductAsMatrix = Matx33d(
                    0.0, -vector3.z, vector3.y,
                    vector3.z, 0.0, -vector3.x,
                    -vector3.y, vector3.x, 0.0
                )
                eyeMatrix + crossProductAsMatrix + (crossProductAsMatrix * crossProductAsMatrix) *
                    (1.0 / (1.0 + normalVector.dot(m)))
            } else {
                (-eyeMatrix).apply { this.put(0,0, 1.0) }
            }


            // S swaps the x and y axes and negates z, and S·S = I. So S·M⁻¹·S expresses the
            // inverse rotation in that swapped frame.
            val sPrime = Matx33d(
                0.0, 1.0, 0.0,
                1.0, 0.0, 0.0,
                0.0, 0.0, -1.0
            )
            val M2 = sPrime * M.inv() * sPrime
            val m00 = M2.get(0, 0)[0]
            val m01 = M2.get(0, 1)[0]
            val m02 = M2.get(0, 2)[0]
            val m11 = M2.get(1, 1)[0]
            val m20 = M2.get(2, 0)[0]
            val m21 = M2.get(2, 1)[0]
            val m22 = M2.get(2, 2)[0]

            var x: Double
            var y: Double
            var z: Double

            if (-1.0 < m21 && m21 < 1.0) {
                x = asin(m21)
                y = atan2(-m20, m22)
                z = atan2(-m01, m11)
            } else if (-1.0 == m21) {
                x = -Math.PI / 2
                y = 0.0
                z = -atan2(m02, m00)
            } else if (1.0 == m21) {
                x = Math.PI / 2
                y = 0.0
                z = atan2(m02, m00)
            } else {
                x = 0.0
                y = 0.0
                z = 0.0
            }
            viewInDegrees.x = Math.toDegrees(x)
            viewInDegrees.y = Math.toDegrees(y)
            // The heading is stored with its sign reversed.
            viewInDegrees.z = Math.toDegrees(-z)
        }
        return viewInDegrees
    }


    @Throws(IOException::class)
    private fun writeXMP(xmp: ByteArray, file: File) =
            File(file.path + ".tmp").let {
                // The original is renamed to "<path>.tmp" and then copied back to the original
                // path. If the copy throws, the .tmp file remains and the original path holds only
                // the bytes written so far.
                if (!file.renameTo(it)) {
                    throw IOException("Couldn't rename to " + it
                            .absolutePath)
                }
                FileInputStream(it).use { inputStream ->
                    FileOutputStream(file).use { outputStream ->
                        saveJpegAttributes(xmp, inputStream, outputStream)
                        it.delete()
                    }
                }
            }

    // Copies the JPEG, inserting the XMP segment right after the SOI marker
    @Throws(IOException::class)
    private fun saveJpegAttributes(xmp: ByteArray, inputStream: InputStream, outputStream: OutputStream) {
        val dataInputStream = DataInputStream(inputStream)
        val dataOutputStream = ByteOrderedDataOutputStream(outputStream, ByteOrder.BIG_ENDIAN)
        // The input must begin with FF D8. An empty file makes readByte throw EOFException.
        if (dataInputStream.readByte() != MARKER) {
            throw IOException("Invalid marker")
        }
        dataOutputStream.writeByte(MARKER.toInt())
        if (dataInputStream.readByte() != MARKER_SOI) {
            throw IOException("Invalid marker")
        }
        dataOutputStream.writeByte(MARKER_SOI.toInt())

        // Write xmp segment
        dataOutputStream.writeByte(MARKER.toInt())
        dataOutputStream.writeByte(MARKER_APP1.toInt())
        writeXmpSegment(xmp, dataOutputStream)

        // Write the rest
        val buffer = ByteArray(BUFFER_SIZE)
        // DataInputStream is read directly at this point, because only two bytes were consumed
        // through its wrapper.
        var length = inputStream.read(buffer)
        while (length >= 0) {
            outputStream.write(buffer, 0, length)
            length = inputStream.read(buffer)
        }
    }

    private fun writeXmpSegment(xmp: ByteArray, dataOutputStream: ByteOrderedDataOutputStream) {
        // The length counts its own 2 bytes, plus the 29-byte signature including its NUL, plus
        // the packet. A 1000-byte packet gives 1031. toShort keeps the low 16 bits, so the written
        // value is exact only up to 65535.
        dataOutputStream.writeShort((2 + MainXMPSignatureString.length + xmp.size).toShort())
        // ISO-8859-1 encodes one byte per character, so the character count added to the length
        // above matches the bytes written.
        dataOutputStream.write(MainXMPSignatureString.toByteArray(StandardCharsets.ISO_8859_1))
        dataOutputStream.write(xmp)
    }
}
