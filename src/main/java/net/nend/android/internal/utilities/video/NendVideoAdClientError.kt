/*
 * Client-side errors, each with a numeric code and a message.
 */
package net.nend.android.internal.utilities.video

enum class NendVideoAdClientError(val code: Int, val message: String) {
    NETWORK_IS_NOT_ACTIVE(1001, "Network is not active.")
}
