package net.nend.android.util

import android.content.Context
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import net.nend.android.network.HttpClient
import net.nend.android.network.HttpResponse
import org.json.JSONObject

class ThreadPools private constructor() {
    /**
     * Creates threads as concurrent tasks need them and reuses idle ones.
     */
    val cachedThreadExecutor: ExecutorService = Executors.newCachedThreadPool()

    /** Gives the id of this installation, made once and kept in preferences, to send as the user id. */
    class ContextExecutor(context: Context) : Callable<String> {
        private val preferences = context.getSharedPreferences("nend", Context.MODE_PRIVATE)

        // The first call generates and stores the id, and later calls read it back. apply writes
        // it asynchronously.
        override fun call(): String = preferences.getString("uid", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("uid", it).apply() }
    }

    /**
     * How a download builds its URL and turns the HTTP answer into a value.
     */
    interface Downloadable<V> {
        fun parseResponse(response: HttpResponse): V
        fun makeResponse(entity: ByteArray): V?
        fun getRequestUrl(): String
    }

    object DownloadTask {
        /** Posts [json] to the downloadable's URL and parses the answer. */
        @JvmStatic
        fun <V> create(downloadable: Downloadable<V>, json: JSONObject?): Callable<V> = Callable {
            // Exceptions from the request or from parseResponse propagate from call, so a promise
            // built on this task rejects with them.
            downloadable.parseResponse(HttpClient.request(downloadable.getRequestUrl(), "POST", json, false))
        }
    }

    companion object {
        private val instance = ThreadPools()

        @JvmStatic
        fun getInstance() = instance
    }
}
