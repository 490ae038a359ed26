/*
 * Callable that delivers a background exception to the task on the main thread and returns null.
 */
package pl.com.gardevan.vininfo.util;

import java.io.InterruptedIOException;
import java.util.concurrent.Callable;

class SafeAsyncTask$Task$3 implements Callable {
    private SafeAsyncTask$Task task;
    private Exception exception;

    SafeAsyncTask$Task$3(SafeAsyncTask$Task task, Exception exception) {
        this.task = task;
        this.exception = exception;
    }

    public Object call() {
        // Interrupted exceptions go through handleException and the rest go straight to
        // onException. Since handleException only forwards to onException, a subclass's
        // onException sees both kinds.
        if ((this.exception instanceof InterruptedException)
                || (this.exception instanceof InterruptedIOException)) {
            this.task.task.handleException(this.exception);
        } else {
            this.task.task.onException(this.exception);
        }
        return null;
    }
}
