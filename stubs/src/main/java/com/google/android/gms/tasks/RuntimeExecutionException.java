// Stand-in for Google Play services Tasks: thrown by getResult() on a failed task, wrapping its failure.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
