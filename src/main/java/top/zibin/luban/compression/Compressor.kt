package top.zibin.luban.compression

import android.graphics.Bitmap

/**
 * Unified compression abstraction. Compresses an in-memory [Bitmap] down to a byte array.
 */
interface Compressor {
    /**
     * Compress [bitmap].
     *
     * @param targetSizeKb target output size in KB, or null for no size target.
     * @param fixedQuality 0-100 quality to encode at, or null for the default.
     * @return compressed bytes, or null.
     */
    fun compress(bitmap: Bitmap, targetSizeKb: Int?, fixedQuality: Int? = null): ByteArray?
}
