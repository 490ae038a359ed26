/*
 * Runs a SafeAsyncTask's body on the executor thread and moves each callback onto the main thread,
 * waiting for each one before going on. The order is prepare, then the body, then onSuccess. A
 * failure, including one thrown by prepare or onSuccess, goes to the exception or logging
 * callable, and onFinally runs last in every case.
 */
package pl.com.gardevan.vininfo.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class SafeAsyncTask$Task implements Callable {
    protected SafeAsyncTask task;
    private Handler handler;

    public SafeAsyncTask$Task(SafeAsyncTask safeAsyncTask) {
        this.task = safeAsyncTask;
        this.handler = new Handler(Looper.getMainLooper());
    }

    private Void doInBackground() {
        try {
            runOnMainThread(new SafeAsyncTask$Task$1(this));

            final Object result = this.task.call();
            runOnMainThread(new SafeAsyncTask$Task$2(this, result));
        } catch (final Exception e) {
            try {
                if (this.task.stackTrace != null) {
                    // Appends the caller's saved frames after the background ones, so 3 background
                    // frames plus 10 saved frames give a 13-frame trace.
                    ArrayList<StackTraceElement> elements = new ArrayList(
                            Arrays.asList(e.getStackTrace()));
                    elements.addAll(Arrays.asList(this.task.stackTrace));
                    e.setStackTrace(elements
                            .toArray(new StackTraceElement[elements.size()]));
                }
                runOnMainThread(new SafeAsyncTask$Task$3(this, e));
            } catch (Exception ex) {
                Log.e("SafeAsyncTask", "doException error", ex);
            }
        } catch (final Throwable e) {
            try {
                if (this.task.stackTrace != null) {
                    ArrayList<StackTraceElement> elements = new ArrayList(
                            Arrays.asList(e.getStackTrace()));
                    elements.addAll(Arrays.asList(this.task.stackTrace));
                    e.setStackTrace(elements
                            .toArray(new StackTraceElement[elements.size()]));
                }
                runOnMainThread(new SafeAsyncTask$Task$4(this, e));
            } catch (Exception ex) {
                Log.e("SafeAsyncTask", "doThrowable error", ex);
            }
        } finally {
            finish();
        }
        return null;
    }

    private void runOnMainThread(Callable r) {
        try {
            CountDownLatch latch = new CountDownLatch(1);
            Exception[] errors = new Exception[1];
            this.handler.post(new SafeAsyncTask$Task$6(r, errors, latch));
            // Blocks this thread until the main thread has run the callable, so this must not be
            // called from the main thread itself.
            latch.await();
            if (errors[0] != null) {
                throw errors[0];
            }
        } catch (Throwable e) {
            sneakyThrow(e);
        }
    }

    private void finish() {
        runOnMainThread(new SafeAsyncTask$Task$5(this));
    }

    public Object call() {
        return doInBackground();
    }

    /**
     * Rethrows any Throwable, checked ones too, without a throws clause. The erased cast does
     * nothing, so the original exception escapes unchanged.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
