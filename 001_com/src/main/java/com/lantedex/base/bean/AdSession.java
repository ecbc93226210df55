// Stand-in for com.lantedex.base.bean.AdSession of the UMT ad SDK core, missing from the first commit: a banner request session.
package com.lantedex.base.bean;

public class AdSession {
}
