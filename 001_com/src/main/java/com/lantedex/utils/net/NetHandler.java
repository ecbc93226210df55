// Stand-in for com.lantedex.utils.net.NetHandler of the UMT ad SDK core, missing from the first commit: one HTTP exchange of the SDK.
package com.lantedex.utils.net;

public interface NetHandler {
    HttpResponse execute() throws Exception;
}
