package com.brivelix.tracker;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
