// Stand-in for com.lantedex.base.bean.InnerAdSession of the UMT ad SDK core, missing from the first commit: a feed request session.
package com.lantedex.base.bean;

public class InnerAdSession {
}
