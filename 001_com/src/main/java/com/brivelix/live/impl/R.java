package com.brivelix.live.impl;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
