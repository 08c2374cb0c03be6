package net.nend.android.model

import net.nend.android.ad.AdData

abstract class Ad2(val spotId: Int, val imageUrl: String, val trackingUrl: String?) : AdData() {
    /** Set once CacheHelper has stored the ad's resources. */
    var cacheDirectoryPath: String? = null
    /**
     * Path of the cached image file. CacheHelper.clear sets it back to null.
     */
    var imagePath: String? = null
}
