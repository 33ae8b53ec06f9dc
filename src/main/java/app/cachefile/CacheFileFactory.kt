package app.cachefile

import android.content.Context
import java.io.File
import java.util.UUID

object CacheFileFactory {
    fun newTempFile(context: Context): File {
        // Builds only a path with a random UUID name under cacheDir; no file is created.
        return File(context.cacheDir, UUID.randomUUID().toString())
    }
}
