package com.brivelix.opsrouter.api;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
