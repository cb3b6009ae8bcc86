/*
 * Holds only the HTTP status code of a finished request and is never changed after construction.
 */
package com.valdanor.http;

public class HttpResponse {

    private final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
