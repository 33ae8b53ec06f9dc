package fetcher

/** Marks what builds the config fetchers. */
interface FetcherFactory
