package com.brivelix.user.api;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
