package image

/** Posted to the app state once the image library is set up. */
class ImageStateEvent
