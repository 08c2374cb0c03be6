/*
 * An ad parsed from the ad API's JSON answer. It can only be built through create.
 */
package net.nend.android.model

import net.nend.android.exception.DefaultAdException
import org.json.JSONException
import org.json.JSONObject

class AdResponse private constructor(spotId: Int, imageUrl: String, trackingUrl: String?) :
        Ad2(spotId, imageUrl, trackingUrl) {

    override fun toString() =
            "AdResponse(spotId=$spotId, imageUrl=$imageUrl, trackingUrl=$trackingUrl, cacheDirectoryPath=$cacheDirectoryPath)"

    companion object {
        /** Parses the API's answer: {"ad": {"spotId", "imageUrl", "trackingUrl"?}}. */
        @JvmStatic
        @Throws(DefaultAdException::class, JSONException::class)
        fun create(json: JSONObject?): AdResponse {
            // A null answer, or one without an "ad" object, raises DefaultAdException. A missing
            // spotId or imageUrl makes getInt or getString throw JSONException.
            val ad = json?.optJSONObject("ad") ?: throw DefaultAdException("The answer carries no ad")
            // trackingUrl may be absent, and optString with a null fallback then gives null.
            return AdResponse(ad.getInt("spotId"), ad.getString("imageUrl"), ad.optString("trackingUrl", null))
        }
    }
}
