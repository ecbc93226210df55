package com.brivelix.opsrouter.impl;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
