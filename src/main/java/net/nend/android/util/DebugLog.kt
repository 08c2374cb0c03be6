/*
 * Writes an event and its value to the debug log under the "nend" tag.
 */
package net.nend.android.util

import android.util.Log

object DebugLog {
    @JvmStatic
    fun log(event: String, value: Any?) {
        Log.d("nend", "$event: $value")
    }
}
