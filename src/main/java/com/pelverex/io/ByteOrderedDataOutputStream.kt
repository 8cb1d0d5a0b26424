package com.pelverex.io

import java.io.FilterOutputStream
import java.io.OutputStream
import java.nio.ByteOrder

/**
 * Writes bytes and shorts in the given byte order straight through to the wrapped stream, with no
 * buffering of its own, so the caller may go on writing to that stream directly.
 */
class ByteOrderedDataOutputStream(out: OutputStream, private val byteOrder: ByteOrder) : FilterOutputStream(out) {

    fun writeByte(value: Int) = out.write(value)

    fun writeShort(value: Short) {
        val v = value.toInt()
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            out.write(v shr 8 and 0xFF)
            out.write(v and 0xFF)
        } else {
            out.write(v and 0xFF)
            out.write(v shr 8 and 0xFF)
        }
    }

    override fun write(b: ByteArray, off: Int, len: Int) = out.write(b, off, len)
}
