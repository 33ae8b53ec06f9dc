/*
 * Downloads a list of media URLs into the exoplayer cache, starting them one after another on a
 * three-thread pool, and reports progress and results to Dart through events. preload cancels the
 * running tasks, replaces the pending queue and starts its head. A successful URL is removed and
 * the next head starts; a failure stops the chain. init must run first, because it builds the
 * cache, factory and executor that tasks use. The maps and the queue are shared by callers and
 * pool threads, and the synchronized methods guard them.
 */
package app.preload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 预加载管理类
 */
public class PreloadManager {
    private static final String TAG = "PreloadManager";
    private Cache cacheStorage;  //缓存
    private DataSource.Factory dataSourceFactory; // 缓存option
    private CacheConfig cache; // 缓存配置

    private ExecutorService executor; // 线程池
    private final Map<String, PreloadTask> tasks;
    /**
     * Last outcome per URL. A true entry lets isPreloaded skip the cache lookup. Entries are only
     * added or overwritten here, never removed.
     */
    private final Map<String, Boolean> preloadResults;
    /**
     * Its head is the URL currently being downloaded; a URL leaves it only in onPreloadFinished.
     */
    private final List<String> pendingUrls; // 预加载中的urls
    public boolean initialized = false;
    // progress and results for Dart, kept until the plugin attaches its sink
    final EventSinkBuffer events = new EventSinkBuffer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PreloadManager() {
        tasks = new HashMap<>();
        preloadResults = new HashMap<>();
        pendingUrls = new ArrayList<>();
    }

    public static PreloadManager getInstance() {
        return PreloadManagerHolder.INSTANCE;
    }

    private static final class PreloadManagerHolder {
        private static final PreloadManager INSTANCE = new PreloadManager();
    }

    // 初始化
    public synchronized void init(Context context, PreloadMessages.PreloadOptions options) {
        initialized = true;
        // The pool is created once, and later init calls keep it while rebuilding the cache config
        // and the factory.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        // When an option is null the defaults apply: 200 * 1024 * 1024 = 209715200 bytes overall,
        // 104857600 for preloading, and an empty directory string.
        cache = new CacheConfig(context,
                options.getMaxCacheSize() != null ? options.getMaxCacheSize() : 200 * 1024 * 1024,
                options.getPreloadCacheSize() != null ? options.getPreloadCacheSize() : 100 * 1024 * 1024,
                options.getCacheDirectory() != null ? options.getCacheDirectory() : "");
        cacheStorage = cache.getCacheManager().getCache();
        dataSourceFactory = createDataSourceFactory();
    }

    // 创建dataSourceFactory
    private DataSource.Factory createDataSourceFactory() {
        // Reads are served from the cache first, and misses go to the upstream factory that the
        // config provides.
        CacheDataSource.Factory factory = new CacheDataSource.Factory();
        factory.setCache(cache.getCacheManager().getCache());
        factory.setUpstreamDataSourceFactory(cache.getUpstreamFactory());
        return factory;
    }

    // 判断是否已预加载
    public synchronized boolean isPreloaded(String url) {
        Boolean preloadResult = preloadResults.get(url);
        if (preloadResult != null && preloadResult) {
            return true;
        }
        // Asks whether the full range from 0 is stored, using the URL string as the cache key.
        return cacheStorage.isCached(url, 0, Long.MAX_VALUE);
    }

    // 预加载出入口
    public synchronized void preload(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Running tasks are cancelled even when every new URL turns out to be blank; in that case
        // the old pending list is left as it was.
        cancelAll();
        List<String> result = new ArrayList<>();
        for (String url : urls) {
            if (TextUtils.isEmpty(url.trim())) {
                continue;
            }
            result.add(url);
        }
        if (!result.isEmpty()) {
            pendingUrls.clear();
            pendingUrls.addAll(result);
            // Only the first URL starts here; the rest wait in pendingUrls for onPreloadFinished
            // to advance the queue.
            startPreload(result.get(0));
        }
    }

    // 开始预加载
    private void startPreload(String url) {
        if (!initialized) {
            Log.d(TAG, "PreloadHelper is not initialized , you should call PreloadHelper.init first!");
            return;
        }
        // A cached URL finishes at once, which starts the next pending URL; a run of cached URLs
        // is walked through recursively.
        if (isPreloaded(url)) {
            Log.d(TAG, "url : " + url + ", is preloaded");
            onPreloadFinished(url, true);
            return;
        }
        // A URL that already has a task is not submitted again; that task advances the queue when
        // it ends.
        if (isPreloading(url)) {
            Log.d(TAG, "url : " + url + ", is preloading");
            return;
        }
        Log.d(TAG, "submit preload task: " + url);
        PreloadTask task = new PreloadTask(url);
        addTask(url, task);
        if (executor != null) {
            executor.execute(task);
        }
    }

    // 判断是否在预加载中
    private boolean isPreloading(String url) {
        return tasks.get(url) != null;
    }

    // 预加载完成：加载成功后继续下一个队列任务
    private synchronized void onPreloadFinished(String url, boolean result) {
        Log.d(TAG, "preload done: " + url);
        tasks.remove(url);
        // A false result still removes the URL from pendingUrls but starts nothing else. The
        // remaining URLs wait until preload is called again.
        pendingUrls.remove(url);
        if (!preloadResults.containsKey(url) && result) {
            Log.d(TAG, "Preload done: " + url);
        }
        preloadResults.put(url, result);
        emit("url", url, "result", result);
        // Example: with queue [a, b, c], a finishing true removes a and starts b.
        if (result && !pendingUrls.isEmpty()) {
            String nextUrl = pendingUrls.get(0);
            startPreload(nextUrl);
        }
    }

    // an event of key/value pairs, sent on the main thread as Flutter wants
    private void emit(Object... pairs) {
        // Arguments alternate key and value. For example, emit("url", u, "result", true) yields
        // {url=u, result=true}. An odd count throws on pairs[i + 1].
        Map<String, Object> event = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            event.put((String) pairs[i], pairs[i + 1]);
        }
        // Posting to the main looper keeps every buffer call made here on one thread, and in the
        // order the calls were posted.
        mainHandler.post(() -> events.success(event));
    }

    private void addTask(String url, PreloadTask task) {
        tasks.put(url, task);
    }

    // 取消所有预加载请求
    public synchronized void cancelAll() {
        if (tasks.isEmpty()) {
            return;
        }
        for (Map.Entry<String, PreloadTask> entry : tasks.entrySet()) {
            // Cancelling only signals each task. Because tasks is cleared, a new task for the same
            // URL can start while the old one winds down.
            entry.getValue().cancel();
        }
        tasks.clear();
    }

    /**
     * Runs the download for one URL and also receives its progress. The volatile fields let a
     * cancel made under the manager lock on another thread be seen by run.
     */
    public final class PreloadTask implements CacheWriter.ProgressListener, Runnable {
        private volatile CacheWriter downloader;
        private volatile boolean cancelled;
        final String url;

        PreloadTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                DataSpec dataSpec = new DataSpec(Uri.parse(url));
                // Checked again on the pool thread because the content may have been stored
                // between submission and run.
                if (cacheStorage.isCached(url, 0, Long.MAX_VALUE)) {
                    onPreloadFinished(url, true); // 已经缓存了
                    return;
                }
                Log.d(TAG, "PreloadWorker start preload: " + url);
                CacheDataSource cacheDataSource = (CacheDataSource) dataSourceFactory.createDataSource();
                downloader = new CacheWriter(cacheDataSource, dataSpec, null, this);
                if (cancelled) {
                    return;
                }
                // Blocks until the range is written, calling onProgress on this thread. A cancel
                // makes it throw, and the catch then skips the result because cancelled is set.
                downloader.cache(); // 下载操作
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is stored as false, and that stops the queue from advancing. A
                // cancelled task's failure is its own: the URL may be another task's by now.
                if (!cancelled) {
                    onPreloadFinished(url, false);
                }
            }
        }

        public void cancel() {
            // If run has not yet created the downloader, run stops before downloading.
            cancelled = true;
            if (downloader != null) {
                downloader.cancel();
            }
        }

        @Override
        public void onProgress(long requestLength, long bytesCached, long newBytesCached) {
            // Example: requestLength 5000000 with bytesCached 5000000 sends a progress event and
            // then reports success. With an unset length, only the progress event is sent.
            emit("url", url, "bytesCached", bytesCached, "requestLength", requestLength);
            // 缓存完成 (the length is unset until the response gives it, or the data ends)
            if (requestLength != C.LENGTH_UNSET && bytesCached >= requestLength) {
                onPreloadFinished(url, true);
            }
        }
    }

}
