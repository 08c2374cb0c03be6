/*
 * Forwards lifecycle events from the process owner to TimerApplication and calls
 * onMoveToForeground only for ON_START.
 */
package info.telrerel.timer;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class TimerApplication_LifecycleAdapter implements GeneratedAdapter {
    final TimerApplication mReceiver;

    TimerApplication_LifecycleAdapter(TimerApplication receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The ON_ANY pass returns at once because the receiver has no ON_ANY handler.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is given, onMoveToForeground runs only if approveCall allows it.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
        }
    }
}
