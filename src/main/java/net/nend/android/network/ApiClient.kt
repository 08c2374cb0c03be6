/*
 * Builds an ad request, turns it into JSON and hands it, through a chain of promises, to a
 * download task whose parsed result becomes the returned value. `download` runs a
 * `ContextExecutor` on the cached thread pool and writes the string it yields into the builder's
 * parameters as the user id. `send` then converts the builder into a JSON object, and the download
 * starts only while the shared `SdkEnvironment` reports itself active. Subclasses supply the
 * request builder through `createBuilder`. `JsonResponseParser` turns the HTTP reply into a value
 * and rejects any non-success status.
 */
package net.nend.android.network

import android.content.Context
import java.lang.ref.WeakReference
import net.nend.android.NendAdUserFeature
import net.nend.android.ad.AdData
import net.nend.android.request.CacheHelper
import net.nend.android.exception.ApiException
import net.nend.android.internal.utilities.video.NendVideoAdClientError
import net.nend.android.promise.MainThreadScheduler
import net.nend.android.promise.Promise
import net.nend.android.promise.PromiseUtils
import net.nend.android.util.DebugLog
import net.nend.android.util.StatusCode
import net.nend.android.util.ThreadPools
import net.nend.android.util.ThreadPools.ContextExecutor
import net.nend.android.util.ThreadPools.DownloadTask
import net.nend.android.util.ThreadPools.Downloadable
import org.json.JSONException
import org.json.JSONObject

abstract class ApiClient(context: Context) {

    @JvmField
    protected var cacheHelper: CacheHelper = CacheHelper.getInstance(context)
    @JvmField
    protected var contextRef: WeakReference<Context> = WeakReference(context)
    @JvmField
    protected var lastRequestTime: Long = 0
    private var userFeature: NendAdUserFeature? = null
    private val environment: SdkEnvironment = SdkEnvironment.getInstance()
    fun setUserFeature(userFeature: NendAdUserFeature?) {
        this.userFeature = userFeature
    }

    /**
     * The environment is a shared instance, so only the first client created while it is
     * uninitialized initializes it with its context.
     */
    init {
        if (!environment.isInitialized) {
            environment.initialize(context)
        }
    }

    protected abstract fun createBuilder(spotId: Int, apiKey: String?, mediationName: String?): Request.RequestBuilder<*>

    protected fun <V : AdData> download(
            spotId: Int,
            apiKey: String?,
            mediationName: String?,
            userId: String?,
            downloadable: Downloadable<V>): Promise<V> {
        // The context is held weakly; once it has been collected, a rejected promise is returned
        // and nothing is scheduled.
        val ctx = contextRef.get() ?: return PromiseUtils.rejected(IllegalStateException("Context is null"))
        DebugLog.log("ApiKeyEvent", apiKey)
        val service = ThreadPools.getInstance().cachedThreadExecutor
        // Promise steps after `observeOn` use a scheduler bound to this context's main looper.
        val scheduler = MainThreadScheduler(ctx.mainLooper)
        val builder = createBuilder(spotId, apiKey, mediationName)
        return PromiseUtils.create<String>(service, ContextExecutor(ctx))
                .observeOn(scheduler)
                .then { csm: String? ->
                    builder.parameters.setUserId(csm)
                    // The `csm` value fills the builder's user id, while the caller's `userId`
                    // goes separately to `RequestFactory` inside `send`.
                    send(ctx, builder, userId)
                }
                .then { obj: JSONObject? ->
                    DebugLog.log("JsonRequestEvent", obj)
                    if (environment.isActive) {
                        // Set in milliseconds only when a download is actually started, not when
                        // it is refused as inactive.
                        lastRequestTime = System.currentTimeMillis()
                        return@then PromiseUtils.create<V>(service, DownloadTask.create(downloadable, obj))
                    } else {
                        return@then PromiseUtils.rejected<V>(
                                ApiException(NendVideoAdClientError.NETWORK_IS_NOT_ACTIVE))
                    }
                }
    }

    /**
     * Nothing is transmitted here: the request is only serialized, and a `JSONException` becomes a
     * rejected promise instead of a thrown error.
     */
    fun send(context: Context?, builder: Request.RequestBuilder<*>?, userId: String?): Promise<JSONObject> {
        val factory = RequestFactory.create(context, builder, userFeature,
                environment.sdkVersion, userId)
        return try {
            PromiseUtils.resolve(factory.toJson())
        } catch (e: JSONException) {
            PromiseUtils.rejected<JSONObject>(e)
        }
    }

    abstract class JsonResponseParser<V> : Downloadable<V> {
        /**
         * A reply that is not `SUCCESS` throws `ApiException` carrying the status and decoded
         * body; malformed JSON in a success reply is rethrown as `IllegalArgumentException`.
         */
        override fun parseResponse(response: HttpResponse): V {
            val statusCode = response.statusCode
            val entity = decodeBody(response.body)
            if (StatusCode.SUCCESS.code != statusCode) {
                throw ApiException(statusCode, entity)
            }
            try {
                return parseJson(JSONObject(entity))
            } catch (e: JSONException) {
                throw IllegalArgumentException(e)
            }
        }

        protected abstract fun parseJson(obj: JSONObject?): V

        /**
         * Returns null for any bytes, so this parser produces values only through `parseResponse`
         * and `parseJson`.
         */
        override fun makeResponse(entity: ByteArray): V? {
            return null
        }

        override fun getRequestUrl(): String {
            return ApiUrls.API_NEND2
        }

        private fun decodeBody(entity: ByteArray?): String {
            // Non-empty bytes are decoded with the platform default charset; a null or empty body
            // becomes an empty string, which `JSONObject` rejects.
            return if (entity == null || entity.size == 0) "" else String(entity)
        }
    }
}
