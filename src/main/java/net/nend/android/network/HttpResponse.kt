/*
 * Holds the status code and raw body of one HTTP exchange. The body may be null.
 */
package net.nend.android.network

class HttpResponse(val statusCode: Int, val body: ByteArray?)
