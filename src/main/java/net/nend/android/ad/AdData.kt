package net.nend.android.ad

/**
 * Base type of the ads that the API client downloads.
 */
abstract class AdData
