/*
 * Callable that runs the task's onFinally step on the main thread, after success or failure, and
 * returns null.
 */
package pl.com.gardevan.vininfo.util;

import java.util.concurrent.Callable;

class SafeAsyncTask$Task$5 implements Callable {
    private SafeAsyncTask$Task task;

    SafeAsyncTask$Task$5(SafeAsyncTask$Task task) {
        this.task = task;
    }

    public Object call() {
        this.task.task.onFinally();
        return null;
    }
}
