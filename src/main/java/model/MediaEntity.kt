package model

/** A media file and the key that tells its versions apart in Glide's cache. */
data class MediaEntity(val path: String, val key: Any)
