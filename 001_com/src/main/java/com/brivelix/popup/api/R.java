package com.brivelix.popup.api;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
