package com.brivelix.quill;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
}
