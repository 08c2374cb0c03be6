package net.nend.android.exception

/**
 * The ad API answered without an ad.
 */
class DefaultAdException(message: String) : Exception(message)
