package kv

/** Posted to the app state once the key-value store is set up. */
class KvStoreEvent
