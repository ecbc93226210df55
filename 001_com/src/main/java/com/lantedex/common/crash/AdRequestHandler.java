// Stand-in for com.lantedex.common.crash.AdRequestHandler of the UMT ad SDK core, missing from the first commit: a tracking request: a GET of the request's URL.
package com.lantedex.common.crash;

import com.lantedex.base.nano.AdRequest;
import com.lantedex.utils.net.HttpResponse;
import com.lantedex.utils.net.NetHandler;

import java.net.HttpURLConnection;
import java.net.URL;

public class AdRequestHandler implements NetHandler {
    private final AdRequest request;

    public AdRequestHandler(AdRequest request) {
        this.request = request;
    }

    @Override
    public HttpResponse execute() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            return new HttpResponse(c.getResponseCode());
        } finally {
            c.disconnect();
        }
    }
}
