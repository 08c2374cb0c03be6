package net.nend.android

import org.json.JSONObject

/**
 * Features of the user (e.g. age, gender) sent with each ad request.
 */
class NendAdUserFeature(private val features: Map<String, Any>) {
    /**
     * A new JSONObject is built from the map on every call.
     */
    fun toJson(): JSONObject = JSONObject(features)
}
