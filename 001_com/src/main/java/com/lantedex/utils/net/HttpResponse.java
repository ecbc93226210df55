// Stand-in for com.lantedex.utils.net.HttpResponse of the UMT ad SDK core, missing from the first commit: an HTTP response.
package com.lantedex.utils.net;

public class HttpResponse {
    private final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
