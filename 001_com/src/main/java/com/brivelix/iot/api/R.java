package com.brivelix.iot.api;

/**
 * Placeholder R class.
 */
public final class R {
    private R() {}
}
