package com.brivelix.habitat.runtime;

public final class R {
    private R() {
    }
}
