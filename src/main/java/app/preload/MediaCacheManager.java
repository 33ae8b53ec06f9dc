/*
 * Creates one process-wide exoplayer SimpleCache with least-recently-used eviction capped at
 * maxCacheSize bytes. The cache lives in a "media" folder under the app cache directory unless a
 * directory path is given. The first getInstance call fixes all three settings, and later calls
 * return that same instance.
 */
package app.preload;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * 缓存管理类
 */
public class MediaCacheManager {
    private static MediaCacheManager instance;
    private LeastRecentlyUsedCacheEvictor sizeLimiter;
    private SimpleCache cache;

    /**
     * The directory is created if it is missing before SimpleCache opens it. SimpleCache also
     * keeps its index in a database provider built from the same context.
     */
    private MediaCacheManager(Context context, long maxCacheSize, String cacheDir) {
        sizeLimiter = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
        File mediaCacheDir;
        if (TextUtils.isEmpty(cacheDir)) {
            mediaCacheDir = new File(context.getCacheDir(), "media");
        } else {
            mediaCacheDir = new File(cacheDir);
        }
        if (!mediaCacheDir.exists()) {
            mediaCacheDir.mkdirs();
        }
        cache = new SimpleCache(mediaCacheDir, sizeLimiter, new StandaloneDatabaseProvider(context));
    }

    /**
     * Arguments are used only on the first call. For example, a first call with 200 MB and a
     * second with 50 MB leave the limit at 200 MB.
     */
    public static synchronized MediaCacheManager getInstance(Context context, long maxCacheSize, String cacheDir) {
        if (instance == null) {
            synchronized (MediaCacheManager.class) {
                if (instance == null) {
                    instance = new MediaCacheManager(context, maxCacheSize, cacheDir);
                }
            }
        }
        return instance;
    }

    public synchronized Cache getCache() {
        return cache;
    }
}
