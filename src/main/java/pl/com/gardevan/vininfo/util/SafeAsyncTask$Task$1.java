/*
 * Callable that, run on the main thread, calls the owning SafeAsyncTask's prepare step and returns
 * null.
 */
package pl.com.gardevan.vininfo.util;

import java.util.concurrent.Callable;

class SafeAsyncTask$Task$1 implements Callable {
    private SafeAsyncTask$Task task;

    SafeAsyncTask$Task$1(SafeAsyncTask$Task task) {
        this.task = task;
    }

    public Object call() {
        this.task.task.prepare();
        return null;
    }
}
