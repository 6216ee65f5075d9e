/*
 * Posts form-encoded requests to the backend and turns each JSON reply into a typed object
 * delivered through an RxJava Observable. Work starts only on subscribe and runs on the io
 * scheduler. Replies can be kept in a process-wide in-memory map for as long as the request's
 * Params allow. The POST itself is a plain HttpURLConnection call that fails on any status other
 * than 200.
 */
package com.brilaro.android.api

import com.brilaro.android.Constants
import com.color365.lehocommkit2.component.GsonComponent
import com.color365.lehocommkit2.network.NetworkError
import com.color365.lehocommkit2.network.Params
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The usual reply envelope, given as T to request; code stays -1 and data stays null when the JSON
 * lacks them.
 */
class BaseResponse<T> {
    var code = -1
    var msg: String = ""
    var data: T? = null
}

object RxApi {

    // request body -> (time saved, reply), for requests whose Params ask for a cache
    private val cache = HashMap<String, Pair<Long, String>>()

    /**
     * Posts the params as a form to host() + path on an io thread and parses the whole reply as T.
     * A failed call or an unreadable reply reaches the subscriber as NetworkError.
     */
    fun <T> request(path: String, params: Params, type: TypeToken<T>): Observable<T> =
            Observable.fromCallable<T> {
                val url = NetCode.host() + path
                // Encodes each key and value; a null value becomes an empty one, so {a: null, b:
                // "x y"} gives "a=&b=x+y".
                val body = params.fields.entries.joinToString("&") {
                    URLEncoder.encode(it.key, Constants.DEFAULT_ENCODING) + "=" +
                            URLEncoder.encode(it.value ?: "", Constants.DEFAULT_ENCODING)
                }
                // The cache key is the whole request, so any change in a param, such as a
                // timestamp, misses the cache.
                val key = "$url?$body"
                val cached = synchronized(cache) { cache[key] }
                // Example: with cacheMillis 60000, a reply saved at 1000 and read at 50000 is
                // 49000 old and is reused. With cacheMillis 0 the check always fails and nothing
                // is stored.
                val reply = if (cached != null && System.currentTimeMillis() - cached.first < params.cacheMillis) {
                    cached.second
                } else {
                    post(url, body).also {
                        if (params.cacheMillis > 0) synchronized(cache) { cache[key] = System.currentTimeMillis() to it }
                    }
                }
                // A reply that parses to null becomes an error, so subscribers never receive null.
                GsonComponent.fromJson<T>(reply, type.type) ?: throw IllegalStateException("empty reply from $path")
            }.onErrorResumeNext { e: Throwable ->
                Observable.error(e as? NetworkError ?: NetworkError(e))
            }.subscribeOn(Schedulers.io())

    /**
     * Sends the body as UTF-8. It returns the body only for HTTP 200, throws for any other status,
     * and always disconnects.
     */
    private fun post(url: String, body: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("HTTP ${connection.responseCode} from $url")
            }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}
