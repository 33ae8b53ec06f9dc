/*
 * Exposes the internal array; only its first size() bytes are written.
 */
package io

import java.io.ByteArrayOutputStream

internal class ExposedBufferStream(size: Int) : ByteArrayOutputStream(size) {
    fun getBuffer(): ByteArray = buf
}
