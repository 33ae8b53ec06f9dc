package app.kvstore

import app.device.AppContext
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source

object KvFile
{
    abstract class KeyedValue<V>(key: String)
    class StringValue(key: String) : KeyedValue<String>(key) { var value: String = "" }
    // Resolved on first use, so the app context must be available by then.
    val rootDir: File by lazy { File(AppContext.context.filesDir, "kv-file-root/") }
    private val mutex = Mutex()

    private fun ensureRoot() {
        if (rootDir.exists() && rootDir.isDirectory)
            return
        rootDir.mkdirs()
    }

    /**
     * @param key The key to retrieve, which is used directly in the filesystem
     * @return StringValue containing the contents of the specified file, or empty
     *  if none
     */
    fun getString(key: String): Flow<StringValue> {
        // Existence is checked when getString is called, not when the flow is collected, so a
        // later write is not seen.
        val file = File(rootDir, key)
        if (!file.exists())
            return flowOf(StringValue(key))
        return flow {
            val value = StringValue(key)
            val str = withContext(Dispatchers.IO) {
                // Note: may not be multiprocess safe, but do we really care about that?
                mutex.withLock {
                    file.source().buffer().use { s -> s.readUtf8() }
                }
            }
            value.value = str
            emit(value)
        }
    }

    /**
     * Stores a new KV String value under [key], overwriting any previously stored values
     * @param key Key for the value
     * @param value String to store
     */
    fun putString(key: String, value: String): Flow<Result<Unit>> {
        val file = File(rootDir, key)

        return flow {
            emit(try {
                withContext(Dispatchers.IO) {
                    mutex.withLock {
                        ensureRoot()
                        if (!file.exists()) file.createNewFile()
                        file.sink().buffer().use { s -> s.writeUtf8(value) }
                    }
                }
                Result.success(Unit)
            } catch (t: Exception) {
                Result.failure(t)
            })
        }
    }
}
