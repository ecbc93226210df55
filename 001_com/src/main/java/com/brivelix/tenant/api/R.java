package com.brivelix.tenant.api;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
