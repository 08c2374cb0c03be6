/*
 * Holds the request-building types. Each builder owns a JSON object, which subclasses and
 * Parameters write their fields into.
 */
package net.nend.android.network

import org.json.JSONObject

class Request private constructor() {
    abstract class RequestBuilder<T : RequestBuilder<T>> {
        internal val json = JSONObject()
        val parameters = Parameters(json)
    }

    class Parameters internal constructor(private val json: JSONObject) {
        fun setUserId(userId: String?) {
            json.put("uid", userId)
        }
    }
}
