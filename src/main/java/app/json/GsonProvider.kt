/*
 * Supplies one default-configured Gson instance, built lazily on first request and then reused.
 */
package app.json

import app.env.RtEnv
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * JSON library provider for [RtEnv].
 */
class GsonProvider : RtEnv.GsonSource
{
    private val gsonLazy = lazy { GsonBuilder().create() }
    override fun gson(): Gson = gsonLazy.value
}
