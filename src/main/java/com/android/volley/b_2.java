/*
 * Network adapter for an asynchronous transport: subclasses implement e to start a request and
 * report through a b_3 callback. performRequest turns that into a blocking call by waiting on a
 * latch until the callback fires. The class also holds three executors for subclasses, set through
 * f, g and h and read through b, c and d.
 */
package com.android.volley;

import androidx.annotation.RestrictTo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public abstract class b_2 implements Network {
    public ExecutorService a;
    public ExecutorService b;
    public ScheduledExecutorService c;

    /**
     * Runs the request asynchronously and reports its outcome to the callback.
     */
    public abstract void e(Request<?> request, b_3 callback);

    /**
     * The getters are shifted from the field names: b() returns field a, c() returns b, and d()
     * returns c.
     */
    public ExecutorService b() {
        return a;
    }

    public ExecutorService c() {
        return b;
    }

    public ScheduledExecutorService d() {
        return c;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void f(ExecutorService executor) {
        a = executor;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void g(ExecutorService executor) {
        b = executor;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void h(ScheduledExecutorService executor) {
        this.c = executor;
    }

    public interface b_3 {
        void a(VolleyError error);

        void b(NetworkResponse response);
    }

    /**
     * Blocks until the asynchronous request has delivered either a response or an error.
     */
    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // A count of 1 means the first callback call releases the wait; a later call only
        // overwrites its reference.
        CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<NetworkResponse> responseEntry = new AtomicReference<>();
        final AtomicReference<VolleyError> exceptionEntry = new AtomicReference<>();
        b_3 callback = new b_3() {
            @Override
            public void b(NetworkResponse response) {
                responseEntry.set(response);
                latch.countDown();
            }

            @Override
            public void a(VolleyError error) {
                exceptionEntry.set(error);
                latch.countDown();
            }
        };
        // e may call the callback on another thread or before it returns; either way the latch
        // records it.
        e(request, callback);

        try {
            latch.await();
        } catch (InterruptedException ex) {
            VolleyLog.e(ex, "while waiting for CountDownLatch");
            // Restores the interrupt flag before wrapping, so callers can still see that the
            // thread was interrupted.
            Thread.currentThread().interrupt();
            throw new VolleyError(ex);
        }

        // If both were set, the response wins and the error is ignored.
        if (responseEntry.get() != null) {
            return responseEntry.get();
        }

        if (exceptionEntry.get() != null) {
            throw exceptionEntry.get();
        }

        // Reached when the callback was called with null, for example b(null), which releases the
        // latch without storing anything.
        throw new VolleyError("Neither response entry was set");
    }
}
