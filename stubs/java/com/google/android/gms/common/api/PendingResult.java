// Stand-in for Google Play services' PendingResult: a call's result, handed to a callback.
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    void setResultCallback(ResultCallback<? super R> callback);
}
