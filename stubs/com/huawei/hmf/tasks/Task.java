// Stand-in for Huawei HMF's Task: an already finished task (a result or an exception) that calls
// the listeners added to it at once.
package com.huawei.hmf.tasks;

public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public TResult getResult() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (isSuccessful()) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(mException);
        }
        return this;
    }
}
