// Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent), which Maven Central does not serve.
// 002_galrodex's WxShareImpl only declares a field of this type and calls nothing on it, so it has no members.
package com.tencent.tauth;

public class Tencent {
}
