/*
 * Builds the JSON body of an ad request. It starts from the builder's fields and adds the user id,
 * user features, SDK version and package name.
 */
package net.nend.android.network

import android.content.Context
import net.nend.android.NendAdUserFeature
import org.json.JSONException
import org.json.JSONObject

class RequestFactory private constructor(
        private val context: Context?,
        private val builder: Request.RequestBuilder<*>?,
        private val userFeature: NendAdUserFeature?,
        private val sdkVersion: String,
        private val userId: String?) {

    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject(builder?.json?.toString() ?: "{}")
            .put("userId", userId)
            .put("userFeature", userFeature?.toJson())
            .put("sdkVersion", sdkVersion)
            .put("packageName", context?.packageName)

    companion object {
        @JvmStatic
        fun create(context: Context?, builder: Request.RequestBuilder<*>?, userFeature: NendAdUserFeature?,
                   sdkVersion: String, userId: String?) =
                RequestFactory(context, builder, userFeature, sdkVersion, userId)
    }
}
