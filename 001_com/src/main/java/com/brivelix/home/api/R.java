package com.brivelix.home.api;

public final class R {
    private R() {
    }
}
