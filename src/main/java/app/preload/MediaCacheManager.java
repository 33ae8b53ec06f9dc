package app.preload;

import android.content.Context;
import android.text.TextUtils;

import j6.a_2;
import j6.s_2;
import j6.u_2;

import java.io.File;

import o4.c_2;

/**
 * 缓存管理类
 */
public class MediaCacheManager {
    /**
     * There is one instance per process, and once it exists the arguments of later getInstance
     * calls are ignored.
     */
    private static MediaCacheManager instance;
    private s_2 sizeLimiter;
    private u_2 cache;

    private MediaCacheManager(Context context, long maxCacheSize, String cacheDir) {
        sizeLimiter = new s_2(maxCacheSize);
        File mediaCacheDir;
        // A null or empty cacheDir falls back to a "media" folder under the app cache directory.
        if (TextUtils.isEmpty(cacheDir)) {
            mediaCacheDir = new File(context.getCacheDir(), "media");
        } else {
            mediaCacheDir = new File(cacheDir);
        }
        if (!mediaCacheDir.exists()) {
            mediaCacheDir.mkdirs();
        }
        cache = new u_2(mediaCacheDir, sizeLimiter, new c_2(context));
    }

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

    public synchronized a_2 getCache() {
        return cache;
    }
}
