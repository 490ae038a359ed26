/*
 * Callable for a background Throwable that is not an Exception, such as an Error. On the main
 * thread it hands the throwable to logThrowable.
 */
package pl.com.gardevan.vininfo.util;

import java.util.concurrent.Callable;

class SafeAsyncTask$Task$4 implements Callable {
    private SafeAsyncTask$Task task;
    private Throwable throwable;

    SafeAsyncTask$Task$4(SafeAsyncTask$Task task, Throwable throwable) {
        this.task = task;
        this.throwable = throwable;
    }

    public Object call() {
        this.task.task.logThrowable(this.throwable);
        return null;
    }
}
