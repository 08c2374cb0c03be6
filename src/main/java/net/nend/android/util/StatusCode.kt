/*
 * Status codes. SUCCESS (200) is the value CacheHelper requires from an image answer.
 */
package net.nend.android.util

enum class StatusCode(val code: Int) {
    SUCCESS(200),
    ERR_HTTP_REQUEST(-1)
}
