/*
 * Downloads an ad's image on the shared cached thread pool and writes it to
 * cacheDir/nend/<spotId>/image. It then stores the directory and file paths on the ad. Both load
 * methods return a Promise that resolves with the same ad object. The Promise rejects with an
 * ApiException when the image answer is not 200 or has no body.
 */
package net.nend.android.request

import android.content.Context
import java.io.File
import java.util.concurrent.Callable
import net.nend.android.exception.ApiException
import net.nend.android.model.Ad2
import net.nend.android.network.HttpClient
import net.nend.android.promise.Promise
import net.nend.android.promise.PromiseUtils
import net.nend.android.util.StatusCode
import net.nend.android.util.ThreadPools

/**
 * Stores each ad's image in its own cache directory, under the app's cache directory.
 */
class CacheHelper private constructor(private val root: File) {

    fun clearDirectory(path: String?) {
        // A null path does nothing, and a directory that is already gone is not an error.
        if (path != null) File(path).deleteRecursively()
    }

    fun <V : Ad2> loadResources(ad: V, context: Context): Promise<V> = load(ad, null)

    fun <V : Ad2> loadResourcesWithTracking(ad: V, context: Context): Promise<V> = load(ad, ad.trackingUrl)

    private fun <V : Ad2> load(ad: V, trackingUrl: String?): Promise<V> =
            PromiseUtils.create(ThreadPools.getInstance().cachedThreadExecutor, Callable {
                // The tracking request is sent first and its answer is ignored. Only the image
                // request's status decides success, but an exception from the tracking call still
                // rejects the promise.
                if (trackingUrl != null) HttpClient.request(trackingUrl, "GET", null, true)
                val response = HttpClient.request(ad.imageUrl, "GET", null, true)
                val body = response.body
                if (response.statusCode != StatusCode.SUCCESS.code || body == null) {
                    throw ApiException(response.statusCode, "Failed to load " + ad.imageUrl)
                }
                // There is one directory per spot id, so a later ad for the same spot replaces the
                // earlier image file.
                val dir = File(root, ad.spotId.toString()).apply { mkdirs() }
                val image = File(dir, "image").apply { writeBytes(body) }
                // The paths are set only after the bytes are written, so a non-null imagePath
                // points to a file on disk.
                ad.cacheDirectoryPath = dir.path
                ad.imagePath = image.path
                ad
            })

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = CacheHelper(File(context.cacheDir, "nend"))

        /** Forgets the ad's cached image; its directory is removed by [clearDirectory]. */
        @JvmStatic
        fun clear(ad: Ad2) {
            ad.imagePath = null
        }
    }
}
