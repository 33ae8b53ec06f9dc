/*
 * Maps each FileOperations call onto java.io.File and okio. Failures that File reports only as a
 * false return become IOExceptions.
 */
package files

import java.io.File
import java.io.IOException
import okio.Sink
import okio.Source
import okio.appendingSink
import okio.sink
import okio.source

/** FileOperations over java.io files, read and written through okio. */
class FileOperationsImpl : FileOperations {
    override fun openRead(file: File): Source = file.source()

    /**
     * sink() truncates an existing file, while openAppend keeps the content and writes after it.
     */
    override fun openWrite(file: File): Sink = file.sink()

    override fun delete(file: File) {
        // A file that is already gone counts as deleted. Only a failed delete of a file that still
        // exists throws.
        if (!file.delete() && file.exists()) throw IOException("failed to delete $file")
    }

    override fun exists(file: File): Boolean = file.exists()

    override fun move(source: File, target: File) {
        // Clearing the target first means the rename does not depend on whether File.renameTo
        // replaces an existing file, which varies by platform. If the target can't be removed,
        // delete throws before the rename is tried.
        delete(target)
        if (!source.renameTo(target)) throw IOException("failed to rename $source to $target")
    }

    override fun mkdirs(file: File) {
        // mkdirs returns false when the directory already exists, so an existing directory is
        // accepted.
        if (!file.mkdirs() && !file.isDirectory) throw IOException("failed to make directory $file")
    }

    override fun openAppend(file: File): Sink = file.appendingSink()

    override fun length(file: File): Long = file.length()
}
