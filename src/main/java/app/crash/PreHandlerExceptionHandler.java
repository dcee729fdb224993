/*
 * Forwards exceptions given to this context handler to the thread pre-handler that
 * Thread.getUncaughtExceptionPreHandler returns, found by reflection. This happens only on API 26
 * and 27; other versions return at once. The reflective lookup runs once and its result is cached.
 */
package app.crash;

import async.ContextExceptionHandler;

import android.os.Build;

import execution.ExecutionContext;
import execution.ContextElement;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionHandler extends ContextElement implements ContextExceptionHandler {

    /**
     * Holding this means not yet looked up; afterwards it holds the Method, or null when
     * unavailable, so a failed lookup is not retried.
     */
    private volatile Object _preHandler;

    public PreHandlerExceptionHandler() {
        super(ContextExceptionHandler.KEY);
        _preHandler = this;
    }

    private Method findPreHandler() {
        Object cached = _preHandler;
        if (cached != this) {
            return (Method) cached;
        }
        Method preHandler;
        try {
            Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, since it is invoked with a null receiver.
            preHandler = (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers()))
                    ? m
                    : null;
        } catch (Throwable ignored) {
            preHandler = null;
        }
        _preHandler = preHandler;
        return preHandler;
    }

    @Override
    public void handleException(ExecutionContext context, Throwable exception) {
        // Example: SDK 28 or SDK 25 returns here; only 26 and 27 go on.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Method m = findPreHandler();
        Object r;
        try {
            r = (m != null) ? m.invoke(null) : null;
        } catch (ReflectiveOperationException reflectionFailure) {
            // Reflection failures propagate unchecked, so handleException needs no throws clause.
            throw sneakyThrow(reflectionFailure);
        }
        Thread.UncaughtExceptionHandler h = (r instanceof Thread.UncaughtExceptionHandler)
                ? (Thread.UncaughtExceptionHandler) r
                : null;
        if (h != null) {
            h.uncaughtException(Thread.currentThread(), exception);
        }
    }

    // Rethrows the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, and the return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
