package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's Response (OkGo is not served): the body of a reply, null where the request
 * failed.
 */
public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
