package com.cysatra.soundmaker.utils;

/**
 * Receives the body of a backend reply on the main thread. A failed request gives a body that is
 * no JSON.
 */
public interface HttpCallback {

    void onResponse(String response);
}
