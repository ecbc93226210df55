/*
 * Integer ad lifecycle states: the main states step by 10 from 0 to 90, and retry, timeout,
 * cancelled and unknown take 91 to 94.
 */
package com.lantedex.base;

/**
 * SDK 内部基础状态码定义
 */
public interface StatusCodes {
    int STATE_IDLE = 0;
    int STATE_LOADING = 10;
    int STATE_LOADED = 20;
    int STATE_FAILED = 30;
    int STATE_SHOWING = 40;
    int STATE_CLICKED = 50;
    int STATE_CLOSED = 60;
    int STATE_EXPIRED = 70;
    int STATE_REWARDED = 80;
    int STATE_PAUSED = 90;

    int STATE_RETRY = 91;
    int STATE_TIMEOUT = 92;
    int STATE_CANCELLED = 93;

    int STATE_UNKNOWN = 94;
}
