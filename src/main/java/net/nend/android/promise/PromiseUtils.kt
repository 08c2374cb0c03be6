/*
 * Starting points for Promise chains. A chain can run a task on an executor, or settle at once
 * with a value or an error.
 */
package net.nend.android.promise

import java.util.concurrent.Callable
import java.util.concurrent.Executor

object PromiseUtils {
    @JvmStatic
    fun <T> create(executor: Executor, task: Callable<T>): Promise<T> {
        val promise = Promise<T>()
        executor.execute {
            try {
                // Settling happens on the executor's thread, and a task that throws rejects the
                // promise instead of escaping.
                promise.settle(task.call(), null)
            } catch (e: Throwable) {
                promise.settle(null, e)
            }
        }
        return promise
    }

    @JvmStatic
    fun <T> resolve(value: T): Promise<T> = Promise<T>().also { it.settle(value, null) }

    @JvmStatic
    fun <T> rejected(error: Throwable?): Promise<T> =
            Promise<T>().also { it.settle(null, error ?: IllegalStateException("Rejected")) }
}
