/* Stand-in for Play Core's RuntimeExecutionException (see Task): the failure of a task's result. */
package com.google.android.play.core.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
