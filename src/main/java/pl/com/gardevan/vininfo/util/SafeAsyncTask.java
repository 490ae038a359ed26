package pl.com.gardevan.vininfo.util;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Base class for background work. call() runs on a pool thread, and prepare, onSuccess,
 * onException and onFinally run on the main thread through SafeAsyncTask$Task.
 */
public abstract class SafeAsyncTask implements Callable {

    /**
     * Shared by all tasks. At most 25 run at once, and any others wait in the queue.
     */
    private static Executor threadPool = Executors.newFixedThreadPool(25);
    private Executor executor = threadPool;

    private FutureTask future;
    // caller's stack trace, appended to exceptions thrown in the background
    protected StackTraceElement[] stackTrace;

    /**
     * Runs on the main thread before the <code>call()</code> method; does nothing.
     */
    protected static void prepare() {
    }

    public final void execute() {
        // Taken on the calling thread, so exceptions raised in the background also show where
        // execute() was called.
        stackTrace = Thread.currentThread().getStackTrace();
        future =new FutureTask<Void>(new SafeAsyncTask$Task(this));
        executor.execute(future);
    }

    /**
     * cannot be overriden, use onException method
     */
    protected final void handleException(Exception e) {
        // Only forwards to onException.
        onException(e);
    }


    /**
     * Subclasses can override this method to handle the exception in the UI
     * thread. The default implementation logs the exception.
     */
    protected void onException(Exception e) {
        logThrowable(e);
    }


    /**
     * Subclasses can override this method to perform UI updates after the task
     * has successfully executed
     *
     * @param t instance returned by the task
     */
    protected void onSuccess(Object t) {
    }

    /**
     * Subclasses may override this method to perform UI updates after the task
     * has run, even when onException() was called for the task's body.
     */
    protected void onFinally() {
    }

    protected static void logThrowable(Throwable throwable) {
        Log.e("roboguice", "Throwable caught during background processing", throwable);
    }
}
