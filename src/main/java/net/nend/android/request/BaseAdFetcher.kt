/*
 * Fetches ads for a spot. requestWith reads the held context and downloads and parses the response
 * with the given Downloadable. It then hands the parsed ad to the cache helper to load its
 * resources, which yields a Promise of the loaded ad. Subclasses supply only the parser, and
 * createBuilder fixes which request type is sent.
 */
package net.nend.android.request

import android.content.Context
import android.text.TextUtils
import net.nend.android.model.Ad2
import net.nend.android.network.ApiClient
import net.nend.android.network.Request
import net.nend.android.promise.Promise
import net.nend.android.util.DebugLog
import net.nend.android.util.ThreadPools

/**
 * The context is force-unwrapped, so constructing with null throws NullPointerException before
 * ApiClient receives it.
 */
abstract class BaseAdFetcher(context: Context?) : ApiClient(context!!) {

    /**
     * Clears the cache of [ad]
     *
     * @param ad [Ad2]
     */
    fun cacheAd(ad: Ad2) {
        // If the cache directory path is empty or null, nothing is cleared at all.
        if (!TextUtils.isEmpty(ad.cacheDirectoryPath)) {
            CacheHelper.clear(ad)
            cacheHelper.clearDirectory(ad.cacheDirectoryPath)
        }
    }

    /**
     * Request ad and prepare the response with [downloadable]
     *
     * @param downloadable [net.nend.android.util.ThreadPools.Downloadable] to parse response and create [Ad2]
     * @param V [Ad2]
     * @return [Promise] of [Ad2]
     * @throws java.lang.IllegalStateException
     */
    protected fun <V : Ad2>requestWith(spotId: Int, apiKey: String?, mediationName: String?, userId: String?, downloadable: ThreadPools.Downloadable<V>): Promise<V> {
        // The context is read once up front, so a released context fails the call before any
        // download starts.
        val context: Context = contextRef.get() ?: throw IllegalStateException("Context is null")

        return download<V>(spotId, apiKey, mediationName, userId, downloadable).then { data ->
            handleResponse(context, data) }
    }

    private fun <V: Ad2> handleResponse(context: Context, data: V?): Promise<V> {
        // Logs the milliseconds elapsed since lastRequestTime; for example, a current time of 1250
        // and a lastRequestTime of 1000 logs 250.
        DebugLog.log("ApiResponseTimeEvent", System.currentTimeMillis() - lastRequestTime)
        if (data == null) {
            throw IllegalStateException("Response data is null")
        }

        // A non-empty trackingUrl selects the tracking variant. A null result from either branch
        // throws the same exception as null data.
        return (if (TextUtils.isEmpty(data.trackingUrl)) {
            cacheHelper.loadResources(data, context)
        } else {
            cacheHelper.loadResourcesWithTracking(data, context)
        }) ?: throw IllegalStateException("Response data is null")
    }

    override fun createBuilder(spotId: Int, apiKey: String?, mediationName: String?): Request.RequestBuilder<*> {
        // userId is not part of the builder; only the spot ID, API key and mediation name go into
        // it.
        return SpotRequest.SpotRequestBuilder()
            .spotId(spotId)
            .apiKey(apiKey)
            .mediationName(mediationName)
    }
}
