/*
 * A process-wide singleton that holds the application context, the SDK version string and a
 * network check. Until initialize runs, isInitialized is false and isActive reports no network.
 */
package net.nend.android.network

import android.content.Context
import android.net.ConnectivityManager

class SdkEnvironment private constructor() {
    private var context: Context? = null
    val sdkVersion = "1.0.0"
    val isInitialized get() = context != null

    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    val isActive: Boolean
        get() = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
                ?.activeNetworkInfo?.isConnected == true

    fun initialize(context: Context) {
        // Storing the application context means an activity passed in is not kept alive by this
        // singleton.
        this.context = context.applicationContext
    }

    companion object {
        private val instance = SdkEnvironment()

        @JvmStatic
        fun getInstance() = instance
    }
}
