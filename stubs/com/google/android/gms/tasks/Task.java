/*
 * Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): a result that
 * completes once; listeners run on the main thread, as with the real library.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    Task() {
    }

    synchronized void complete(TResult result, Exception exception) {
        if (mComplete) {
            return;
        }
        mComplete = true;
        mResult = result;
        mException = exception;
        for (Runnable runnable : mPending) {
            post(runnable);
        }
        mPending.clear();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private synchronized void whenComplete(Runnable runnable) {
        if (mComplete) {
            post(runnable);
        } else {
            mPending.add(runnable);
        }
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public synchronized TResult getResult() {
        if (mException != null) {
            throw new RuntimeExecutionException(mException);
        }
        return mResult;
    }

    public synchronized Exception getException() {
        return mException;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(mResult);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    /** Thrown by getResult on a failed task, as in the real library. */
    public static class RuntimeExecutionException extends RuntimeException {
        public RuntimeExecutionException(Throwable cause) {
            super(cause);
        }
    }

    /** Throws the failure when it is of the given type (else as getResult()), as in the real library. */
    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        return getResult();
    }
}
