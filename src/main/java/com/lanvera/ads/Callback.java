package com.lanvera.ads;

/**
 * Receives the result of a piece of work that the SDK ran.
 */
interface Callback<T> {
    void onResult(T result);
}
