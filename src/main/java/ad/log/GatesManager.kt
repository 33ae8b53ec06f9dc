/*
 * Acts as the central runtime singleton. init runs once: it stores the app config, succeeds
 * permissionFlow with true, and restores a saved new-user interval from the database. hasStarted
 * reads that completed result, so any later init returns early. scope and setEnabled forward to
 * the RuntimeHost from LazyValue's get(), which compute() builds as a DefaultRuntimeHost. The
 * observe methods expose permission state as Flows.
 */
package ad.log

import ads.AppConfig
import ads.DefaultAppConfig
import androidx.lifecycle.MutableLiveData
import app.flows.ResultFlow
import app.time.OpenTimeManager
import com.mc.gates.manager.LazyValue
import callback.Callback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import libs.LibraryRegistry
import app.log.LogConfig
import storage.DatabaseManager

class GatesManager private constructor() : LazyValue<RuntimeHost>(), RuntimeHost  {

    companion object {
        val instance: GatesManager by lazy { GatesManager() }
    }

    private var _config: AppConfig = DefaultAppConfig()
    val config: AppConfig get() = _config

    private val resultFlow = ResultFlow<Any>()

    var isReady: Boolean = true
        private set

    // Mirrors the permission state into a LiveData once first used.
    private val initLiveData by lazy {
        val liveData = MutableLiveData(false)
        // Collection runs in the host scope. runCatching swallows any failure of the collector, so
        // the LiveData keeps the last value it was given.
        scope.launch {
            runCatching {
                permissionFlow.simple.cancelableStateChanges().collect { liveData.postValue(it) }
            }
        }
        liveData
    }

    val permissionFlow = ResultFlow<Boolean>()

    val initialRetry: Int = 1
    val retryCount: Int = 1
    val checkIntervalMs: Long = 1000L

    private val domain: String = ""

    private val permissionFinishFlow = MutableStateFlow<Any>(Unit)

    var initialized: Boolean = false
        private set

    var level: Int = 0

    override fun setEnabled(enabled: Boolean) {
        get().setEnabled(enabled)
    }

    fun init(appConfig: AppConfig) {
        // Returns early once an earlier init has completed permissionFlow with true. The config
        // and interval are then left as they are.
        if (hasStarted()) {
            return
        }
        LogConfig.info("GatesManager", "init: start")
        OpenTimeManager.getInstance().ensureFirstActive()
        SessionTracker.start()
        // Goes to the RuntimeHost through the override above.
        setEnabled(false )
        _config = appConfig
        // Marks startup as done; from here on hasStarted() returns true.
        permissionFlow.trySucceed(true)
        // Restores the interval only when none was set before init. A stored value of 0 or less is
        // ignored, and read errors are logged rather than thrown.
        if (_newUserMarkInterval == 0L) {
            try {
                val saved = DatabaseManager.instance.getLong("new:interval:ov", 0L)
                if (saved > 0) {
                    setNewUserMarkInterval(saved)
                }
            } catch (e: Exception) {
                LogConfig.warn("GatesManager", "restore interval error", e)
            }
        }
        LogConfig.info("GatesManager", "init: end")
    }

    fun printLibs() {
        val libs = LibraryRegistry.getInstance().libs
        LogConfig.debug("GatesManager", "=== Lib ===")
        for (lib in libs) {
            LogConfig.debug("Lib", "[${lib.name}] (${lib.version})")
        }
        LogConfig.debug("GatesManager", "=== \$\$ Lib ===")
    }

    override fun compute(): RuntimeHost {
        return DefaultRuntimeHost()
    }

    override val scope: CoroutineScope get() = get().scope

    private var _permissionCheck: Callback<Boolean>? = null
    val permissionCheck: Callback<Boolean>? get() = _permissionCheck
    /**
     * Installs cb and returns the previous checker, which is null on the first call.
     */
    fun swapPermissionCheck(cb: Callback<Boolean>) = _permissionCheck.also {
        _permissionCheck = cb
    }

    private var _newUserMarkInterval: Long = 0L
    fun setNewUserMarkInterval(interval: Long) {
        _newUserMarkInterval = interval
        if (interval>0L) {
            LogConfig.debug("GatesManager","new user mark interval: ${interval}m")
        }
    }

    /**
     * Uses the fixed host whenever domain is empty.
     */
    fun getDomain(): String { return if (domain.isEmpty()) "ads.host.example" else domain }

    fun observePermission(): Flow<Boolean> = permissionFlow.simple.cancelableStateChanges()

    fun observePermissionFinish(): Flow<Boolean> {
        // Skips the initial Unit placeholder, emits the first real value as a Boolean, then
        // completes. A stored value that is neither Unit nor Boolean would fail the cast.
        return permissionFinishFlow.filterNot { it is Unit }.take(1).map { it as Boolean }
    }

    fun hasStarted(): Boolean {
        // Any null along the way, such as no completed result yet or a failed one, counts as not
        // started.
        return permissionFlow.completedResult?.getOrNull() ?: false
    }

}
