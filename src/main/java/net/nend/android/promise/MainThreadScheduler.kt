/*
 * An Executor that posts each command to the given looper's Handler, so the command runs later on
 * that thread instead of inline.
 */
package net.nend.android.promise

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadScheduler(looper: Looper) : Executor {
    private val handler = Handler(looper)

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
