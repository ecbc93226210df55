package com.brivelix.iot.scale.api;

public final class R {

    private R() {
    }

}
