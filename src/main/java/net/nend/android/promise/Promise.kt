package net.nend.android.promise

import java.util.concurrent.Executor

/**
 * The outcome of an asynchronous step: settles once with a value or an error. Callbacks run where
 * the promise settles, or on the scheduler given to [observeOn] and inherited by later steps.
 */
class Promise<T> internal constructor(private val scheduler: Executor? = null) {
    @Volatile
    var isDone = false
        private set
    @Volatile
    var value: T? = null
        private set
    @Volatile
    var error: Throwable? = null
        private set
    private val callbacks = ArrayList<() -> Unit>()

    internal fun settle(value: T?, error: Throwable?) {
        val pending = synchronized(this) {
            // The first settle wins, and later calls are ignored.
            if (isDone) return
            this.value = value
            this.error = error
            isDone = true
            // Callbacks are copied under the lock and run outside it, so a callback can register
            // more callbacks without deadlocking.
            callbacks.toList()
        }
        pending.forEach { dispatch(it) }
    }

    private fun onDone(callback: () -> Unit) {
        synchronized(this) {
            // A callback added after settling runs at once.
            if (!isDone) {
                callbacks.add(callback)
                return
            }
        }
        dispatch(callback)
    }

    private fun dispatch(callback: () -> Unit) {
        // Without a scheduler the callback runs synchronously on the thread that settled or
        // registered it.
        if (scheduler != null) scheduler.execute(callback) else callback()
    }

    fun observeOn(scheduler: MainThreadScheduler): Promise<T> {
        val next = Promise<T>(scheduler)
        // Copies this promise's outcome into next, which runs its callbacks on the given
        // scheduler.
        onDone { next.settle(value, error) }
        return next
    }

    /** Runs [next] with the value; an error, ours or thrown by [next], skips it and rejects. */
    fun <R> then(next: (T?) -> Promise<R>): Promise<R> {
        // The result inherits this promise's scheduler, so a scheduler set by observeOn carries
        // through later steps.
        val result = Promise<R>(scheduler)
        onDone {
            val e = error
            if (e != null) {
                result.settle(null, e)
            } else {
                try {
                    val inner = next(value)
                    // The promise returned by next is flattened into result.
                    inner.onDone { result.settle(inner.value, inner.error) }
                } catch (t: Throwable) {
                    // An exception thrown by next rejects result instead of escaping the callback.
                    result.settle(null, t)
                }
            }
        }
        return result
    }
}
