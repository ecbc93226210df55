package com.brivelix.iot.impl;

/**
 * Placeholder R class.
 */
public final class R {
    private R() {}
}
