/*
 * Runnable posted to the main thread's handler. It runs a Callable, stores any Exception it throws
 * in the first slot of the shared array, and releases the waiting thread through the latch.
 */
package pl.com.gardevan.vininfo.util;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

class SafeAsyncTask$Task$6 implements Runnable {
    private Callable callable;
    private Exception[] errors;
    private CountDownLatch latch;

    SafeAsyncTask$Task$6(Callable callable, Exception[] errors, CountDownLatch latch) {
        this.callable = callable;
        this.errors = errors;
        this.latch = latch;
    }

    public void run() {
        try {
            this.callable.call();
        } catch (Exception e) {
            this.errors[0] = e;
        } finally {
            // Counting down in finally wakes the waiting thread even when the callable throws.
            this.latch.countDown();
        }
    }
}
