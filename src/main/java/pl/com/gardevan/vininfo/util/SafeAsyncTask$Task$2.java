/*
 * Callable posted to the main thread after a background call succeeds; it passes the stored result
 * to the task's onSuccess and returns null.
 */
package pl.com.gardevan.vininfo.util;

import java.util.concurrent.Callable;

class SafeAsyncTask$Task$2 implements Callable {
    private SafeAsyncTask$Task task;
    private Object result;

    SafeAsyncTask$Task$2(SafeAsyncTask$Task task, Object result) {
        this.task = task;
        this.result = result;
    }

    public Object call() {
        this.task.task.onSuccess(this.result);
        return null;
    }
}
