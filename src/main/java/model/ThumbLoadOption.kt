package model

/** Thumbnail size, and the video frame time (microseconds) to take it from. */
data class ThumbLoadOption(val width: Int, val height: Int, val time: Long)
