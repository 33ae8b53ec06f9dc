/*
 * Singleton that synchronously fans each track call out to every added Track under the read lock;
 * addTrack waits on the write lock until iteration ends.
 */
package gates.event

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class TrackManager private constructor() : Track {
    companion object {

        val instance: TrackManager by lazy { TrackManager() }

    }

    private val tracks = ArrayList<Track>()

    private val lock = ReentrantReadWriteLock()

    fun addTrack(track: Track) {
        lock.writeLock().withLock {
            // No duplicate check, so a track added twice receives each event twice.
            tracks.add(track)
        }
    }

    override fun track(event: String, map: Map<String, Any>?) {
        lock.readLock().withLock {
            tracks.forEach {
                try {
                    it.track(event, map)
                } catch (ignore: Exception) {
                }
            }
        }
    }

}
