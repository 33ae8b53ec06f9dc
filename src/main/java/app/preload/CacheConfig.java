/*
 * Holds the context, size cap and directory for preload caching. getCacheManager asks
 * MediaCacheManager.getInstance for the cache with those values. getUpstreamFactory returns a new
 * ExoPlayer DefaultDataSource.Factory on every call.
 */
package app.preload;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * Where preloaded media is cached and where it comes from. The cache is the process's one
 * MediaCacheManager; the upstream reads http(s), file and asset URLs.
 */
public class CacheConfig {
    private final Context context;
    private final long maxCacheSize;
    private final String cacheDir;

    // preloadCacheSize has no use here: each preload caches its whole URL
    public CacheConfig(Context context, long maxCacheSize, long preloadCacheSize, String cacheDir) {
        this.context = context;
        this.maxCacheSize = maxCacheSize;
        this.cacheDir = cacheDir;
    }

    public MediaCacheManager getCacheManager() {
        return MediaCacheManager.getInstance(context, maxCacheSize, cacheDir);
    }

    public DataSource.Factory getUpstreamFactory() {
        // Built on the context given at construction, it lets preloads read local and remote URLs
        // through one factory.
        return new DefaultDataSource.Factory(context);
    }
}
