package com.brivelix.aster.runtime;

/** 占位 R，仅保留包结构。 */
public final class R {
    private R() {
    }
}
