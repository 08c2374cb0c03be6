/*
 * Requests an ad for a spot and turns the JSON reply into an AdResponse. requestAd passes a
 * private parser to the base class, which downloads, parses and then loads the ad's resources.
 */
package net.nend.android.request

import android.content.Context
import net.nend.android.exception.DefaultAdException
import net.nend.android.model.AdResponse
import net.nend.android.network.ApiClient
import net.nend.android.promise.Promise
import net.nend.android.util.DebugLog
import net.nend.android.util.ThreadPools
import org.json.JSONException
import org.json.JSONObject

class SpotAdFetcher(context: Context?) : BaseAdFetcher(context) {

    private val responseParser: ThreadPools.Downloadable<AdResponse>

    init {
        // One parser instance is created per fetcher and reused for every request.
        this.responseParser = AdResponseParser()
    }

    /**
     * Request ad
     *
     * @param spotId   spotId
     * @param apiKey   apiKey
     * @param userId   userId
     * @return [Promise] of [AdResponse]
     */
    fun requestAd(spotId: Int, apiKey: String, mediationName: String?, userId: String?): Promise<AdResponse> {
        // apiKey must be non-null here, even though the base method accepts null.
        return requestWith(spotId, apiKey, mediationName, userId, responseParser)
    }

    private class AdResponseParser : ApiClient.JsonResponseParser<AdResponse>() {
        @Throws(DefaultAdException::class, JSONException::class)
        override fun parseJson(response: JSONObject?): AdResponse {
            // The raw JSON is logged before parsing, so it appears even when parsing then fails.
            DebugLog.log("JsonResponseEvent", response)
            return AdResponse.create(response)
        }
    }
}
