/*
 * Reads the width, height and duration of a media file by preparing a MediaPlayer on it
 * synchronously, then stopping and releasing the player. The two setup steps fail differently: a
 * data-source failure rethrows, while a prepare failure yields a VideoInfo whose fields are all
 * null.
 */
package app.video

import android.media.MediaPlayer

import java.io.IOException

object VideoInfoReader {

    /**
     * A value holder compared by all three nullable fields. hashCode combines them with factor 31,
     * counting null as 0.
     */
    class VideoInfo(private val width: Int?, private val height: Int?, private val duration: Int?) {
        fun getDuration(): Int? {
            return duration
        }

        fun getHeight(): Int? {
            return height
        }

        fun getWidth(): Int? {
            return width
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VideoInfo) return false

            if (width != other.width) return false
            if (height != other.height) return false
            if (duration != other.duration) return false

            return true
        }

        override fun hashCode(): Int {
            var result = width?.hashCode() ?: 0
            result = 31 * result + (height?.hashCode() ?: 0)
            result = 31 * result + (duration?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "VideoInfo(width=$width, height=$height, duration=$duration)"
        }
    }

    /**
     * Ignores its arguments and returns true, which tells MediaPlayer the error was handled.
     */
    private fun handleError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        return true
    }

    @Throws(IOException::class)
    fun readVideoInfo(path: String): VideoInfo {
        // A path that cannot be read fails in setDataSource, before the prepare below; the player
        // is released and the declared IOException reaches the caller.
        val player = MediaPlayer()
        try {
            player.setDataSource(path)
        } catch (e: Exception) {
            player.release()
            throw e
        }
        player.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
            handleError(mp, what, extra)
        })
        try {
            // Synchronous prepare blocks until the metadata is read. Any Throwable here releases
            // the player and returns all-null info instead of throwing.
            player.prepare()
        } catch (e: Throwable) {
            player.release()
            return VideoInfo(null, null, null)
        }
        player.videoHeight
        // Duration is in milliseconds, per MediaPlayer.getDuration. Width and height are 0 when
        // the file has no video track.
        val videoInfo = VideoInfo(player.videoWidth, player.videoHeight, player.getDuration())
        player.stop()
        player.release()
        return videoInfo
    }

}
