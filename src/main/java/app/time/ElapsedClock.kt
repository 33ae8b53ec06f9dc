/*
 * elapsedMillis measures against the wall clock, while Stopwatch uses elapsedRealtime, which keeps
 * counting through sleep and ignores clock changes.
 */
package app.time

import android.os.SystemClock

object ElapsedClock {
    /** Milliseconds since the given wall-clock time. */
    fun elapsedMillis(sinceEpochMs: Long): Long = System.currentTimeMillis() - sinceEpochMs

    fun start(): Stopwatch = Stopwatch()

    class Stopwatch {
        private var begin = SystemClock.elapsedRealtime()

        fun elapsed(): Long = SystemClock.elapsedRealtime() - begin

        fun reset() {
            begin = SystemClock.elapsedRealtime()
        }
    }
}
