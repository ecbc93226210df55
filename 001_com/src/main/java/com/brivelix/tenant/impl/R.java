package com.brivelix.tenant.impl;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
