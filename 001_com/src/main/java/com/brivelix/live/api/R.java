package com.brivelix.live.api;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
