/*
 * Performs one blocking HTTP request and returns the status code with the raw body bytes, without
 * ever throwing. When a JSON object is given, it is written as the UTF-8 request body with JSON
 * content headers. Any `Throwable` is logged and yields null bytes. `isOnlyUseSuccessStream`
 * decides whether an error reply is read from the error stream or discarded.
 */
package net.nend.android.network

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import net.nend.android.util.NendLogger
import net.nend.android.util.StatusCode
import org.json.JSONObject

/**
 * A utility class for sending HTTP requests
 */
internal object HttpClient {

    @JvmStatic
    fun request(requestUrl: String?, method: String?, jsonObject: JSONObject?, isOnlyUseSuccessStream: Boolean): HttpResponse {
        // Stays 500 when failure comes before the response code is read; a failure after that
        // keeps the real code but with null bytes.
        var statusCode = 500
        var bytes: ByteArray? = null
        try {
            val connection = URL(requestUrl).openConnection() as HttpURLConnection
            connection.requestMethod = method
            // Both timeouts are in milliseconds, so connecting and each read may block for up to
            // 10 seconds.
            connection.readTimeout = 10000
            connection.connectTimeout = 10000
            connection.doInput = true
            connection.useCaches = false
            if (jsonObject != null) {
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept", "application/json")
                connection.doOutput = true
                // Opening the output stream already connects, so the later `connect()` has no
                // further effect on this path.
                connection.outputStream?.use { outputStream ->
                    outputStream.write(jsonObject.toString().toByteArray(Charset.forName("UTF-8")))
                    outputStream.flush()
                }
            }
            connection.connect()
            statusCode = connection.responseCode
            (if (isOnlyUseSuccessStream) connection.inputStream else getResponseStream(connection))?.use { inputStream -> bytes = StreamReader.readAll(inputStream) }
            connection.disconnect()
        } catch (e: Throwable) {
            NendLogger.log(StatusCode.ERR_HTTP_REQUEST, e)
            bytes = null
        }
        return HttpResponse(statusCode, bytes)
    }

    private object StreamReader {
        fun readAll(input: InputStream?): ByteArray? =
                try {
                    ByteArrayOutputStream().run {
                        val buffer = ByteArray(1024)
                        // A null stream fails here and is turned into a null result; reading
                        // continues until `read` returns -1.
                        var read = input!!.read(buffer)
                        while (read >= 0) {
                            write(buffer, 0, read)
                            read = input.read(buffer)
                        }
                        return@run toByteArray()
                    }
                } catch (e: Throwable) {
                    null
                }
    }

    private fun getResponseStream(connection: HttpURLConnection?): InputStream? =
            try {
                connection?.inputStream
            } catch (e: Throwable) {
                // May itself be null when the server sent no error body, which leaves the bytes
                // null.
                connection?.errorStream
            }
}
