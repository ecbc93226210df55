package com.brivelix.content.detail.api;

public final class R {
    private R() {}
}
