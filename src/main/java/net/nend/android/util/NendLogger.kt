/*
 * Logs a status's name and code, along with the throwable, as a warning under the "nend" tag.
 */
package net.nend.android.util

import android.util.Log

object NendLogger {
    @JvmStatic
    fun log(status: StatusCode, e: Throwable) {
        Log.w("nend", "${status.name} (${status.code})", e)
    }
}
