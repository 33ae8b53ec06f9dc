/*
 * Declares okio-based file operations behind one interface, with a shared FileOperationsImpl
 * instance exposed to Java callers as a static field through JvmField.
 */
package files

import java.io.File
import okio.Sink
import okio.Source

interface FileOperations{
    companion object{
        @JvmField
        val INSTANCE: FileOperations = FileOperationsImpl()
    }
    fun openRead(file : File) : Source
    fun openWrite(file : File): Sink
    fun delete(file : File)
    fun exists(file:File):Boolean
    fun move(source: File, target: File)
    fun mkdirs(file:File)
    fun openAppend(file: File): Sink
    fun length(file: File): Long
}
