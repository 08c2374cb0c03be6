package net.nend.android.network

/**
 * The getter reads the property on every access, so a change takes effect on the next request.
 */
object ApiUrls {
    /** The ad API's address: the system property nend.api.url, by default a server on this machine. */
    val API_NEND2: String
        get() = System.getProperty("nend.api.url", "http://127.0.0.1:8765/v2/")!!
}
