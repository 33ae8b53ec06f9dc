package app.json

import fetcher.FetcherFactory

/** The JSON fetcher factory the ad config is read with. */
class JsonSerializer : FetcherFactory
