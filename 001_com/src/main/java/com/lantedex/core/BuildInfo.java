/*
 * Compile-time constants giving this module's package name, version name and release build type.
 */
package com.lantedex.core;

public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.lantedex.core";
    public static final String VERSION_NAME = "4.1.1.11";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
