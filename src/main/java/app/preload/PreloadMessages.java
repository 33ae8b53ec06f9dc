/*
 * Turns the Dart-side argument map of the init call into typed options. Each value is read by key
 * and left null when absent, so the reader decides the defaults.
 */
package app.preload;

import java.util.Map;

/** The messages of the preload channel. */
public class PreloadMessages {
    /** Options of "init"; a missing value takes PreloadManager's default. */
    public static final class PreloadOptions {
        private Long maxCacheSize;
        private Long preloadCacheSize;
        private String cacheDirectory;

        public Long getMaxCacheSize() {
            return maxCacheSize;
        }

        public Long getPreloadCacheSize() {
            return preloadCacheSize;
        }

        public String getCacheDirectory() {
            return cacheDirectory;
        }

        /**
         * Assumes a non-null map; a missing argument map throws NullPointerException on the first
         * get.
         */
        static PreloadOptions fromMap(Map<String, Object> map) {
            PreloadOptions options = new PreloadOptions();
            options.maxCacheSize = toLong(map.get("maxCacheSize"));
            options.preloadCacheSize = toLong(map.get("preloadCacheSize"));
            // A value that is not a string here fails with ClassCastException.
            options.cacheDirectory = (String) map.get("cacheDirectory");
            return options;
        }

        // Dart ints come as Integer or Long
        private static Long toLong(Object value) {
            // Going through Number accepts both boxed types. A non-numeric value throws
            // ClassCastException, and a fractional one is truncated, e.g. 1.5 gives 1.
            return value == null ? null : ((Number) value).longValue();
        }
    }
}
