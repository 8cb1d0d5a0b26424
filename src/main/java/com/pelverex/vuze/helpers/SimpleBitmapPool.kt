/*
 * Reuses bitmaps by keeping them in queues keyed by width, height and config. get hands back a
 * pooled bitmap of exactly that shape, or allocates a new one when none is available. Both put and
 * get lock on the pool object while they touch the cache.
 */
package com.pelverex.vuze.helpers

import android.graphics.Bitmap
import android.util.LruCache
import java.util.LinkedList
import java.util.Queue

/**
 * A simple Bitmap pool that will store unused bitmaps up to a certain limit.
 */
object SimpleBitmapPool {
    /**
     * With the default sizeOf each entry counts as 1, so this limit caps the number of distinct
     * keys rather than kilobytes. For example, 512 MB of max memory gives 524288 / 8 = 65536 keys.
     */
    private val bitmapCache: LruCache<String, Queue<Bitmap>> = LruCache((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8)

    fun put(bitmap: Bitmap) {
        val key = generateKey(bitmap.width, bitmap.height, bitmap.config)
        synchronized(this) {
            if (bitmapCache.get(key) == null) {
                bitmapCache.put(key, LinkedList())
            }
            // A queue has no length limit, so every bitmap put under one key is kept until the
            // whole queue is evicted.
            bitmapCache.get(key)!!.add(bitmap)
        }
    }

    operator fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val key = generateKey(width, height, config)
        synchronized(this) {
            val bitmap: Bitmap? = if (bitmapCache.get(key) != null && !bitmapCache.get(key)!!.isEmpty()) {
                bitmapCache.get(key)!!.poll()
            } else {
                null
            }
            return if (bitmap != null) {
                // A pooled bitmap that was recycled is dropped, and a fresh one is created in its
                // place.
                if (bitmap.isRecycled) {
                    Bitmap.createBitmap(width, height, config)
                } else {
                    bitmap
                }
            } else {
                Bitmap.createBitmap(width, height, config)
            }
        }
    }

    fun clear() {
        // Dropping all queues releases the pool's references to every stored bitmap.
        bitmapCache.evictAll()
    }

    private fun generateKey(width: Int, height: Int, config: Bitmap.Config): String {
        return "$width-$height-${config.name}"
    }
}
