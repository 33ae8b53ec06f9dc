/*
 * Parses header lines into an okhttp Headers object, sharing one size budget across all lines.
 */
package app.http

import okhttp3.Headers
import okio.BufferedSource

/**
 * Reads header lines from a [source] until an empty line.
 */
internal class HeaderReader(
  private val source: BufferedSource
) {
  private var headerLimit = HEADER_LIMIT.toLong()

  fun readHeaders(): Headers {
    val builder = Headers.Builder()
    while (true) {
      val line = readLine()
      if (line.isEmpty()) break
      builder.add(line)
    }
    return builder.build()
  }

  fun readLine(): String {
    val line = source.readUtf8LineStrict(headerLimit)
    // Each line's length is subtracted from the budget, so later lines get a smaller strict limit.
    headerLimit -= line.length
    return line
  }

  companion object {
    private const val HEADER_LIMIT = 256 * 1024
  }
}
