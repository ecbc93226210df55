// Stand-in for com.lantedex.common.interfaces.IAdnBridge of the UMT ad SDK core, missing from the first commit: any loaded ad or adapter the core keeps.
package com.lantedex.common.interfaces;

public interface IAdnBridge {
    void destroy();
}
