package files

import java.io.File
import okio.Sink as WritableFile
import okio.Source as ReadableFile

interface FileOperations{
    /**
     * One shared implementation, exposed as a static field for Java callers.
     */
    companion object{
        @JvmField
        val INSTANCE: FileOperations = FileOperationsImpl()
    }
    fun openRead(file : File) : ReadableFile
    fun openWrite(file : File): WritableFile
    fun delete(file : File)
    fun exists(file:File):Boolean
    fun move(source: File, target: File)
    fun mkdirs(file:File)
    fun openAppend(file: File): WritableFile
    fun length(file: File): Long
}
