package store

/** Marks a key-value store. */
interface KeyValueStore<K, V>
