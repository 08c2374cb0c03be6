/*
 * Builds a spot's ad request. Each method writes one field into the builder's JSON and returns the
 * builder, so the calls can be chained.
 */
package net.nend.android.request

import net.nend.android.network.Request

class SpotRequest private constructor() {
    class SpotRequestBuilder : Request.RequestBuilder<SpotRequestBuilder>() {
        fun spotId(spotId: Int) = apply { json.put("spotId", spotId) }
        fun apiKey(apiKey: String?) = apply { json.put("apiKey", apiKey) }
        fun mediationName(mediationName: String?) = apply { json.put("mediationName", mediationName) }
    }
}
