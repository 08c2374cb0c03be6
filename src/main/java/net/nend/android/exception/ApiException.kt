/*
 * An exception that carries a status code. It is built directly or from a client error's code and
 * message.
 */
package net.nend.android.exception

import net.nend.android.internal.utilities.video.NendVideoAdClientError

class ApiException(val statusCode: Int, message: String?) : Exception(message) {
    constructor(error: NendVideoAdClientError) : this(error.code, error.message)
}
