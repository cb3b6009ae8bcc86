/*
 * Receives an outcome: a typed result through onResult, or an exception.
 */
package com.valdanor.core;

public interface Callback<T> {

    void onResult(T result);

    void onError(Exception exception);
}
