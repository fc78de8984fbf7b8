/* Stand-in for the old Play Core tasks API (superseded by gms Tasks, which the review stand-in uses). */
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
}
