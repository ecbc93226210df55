package com.brivelix.auth.api;

/** auth-api 不定义资源；这里仅提供占位 R。 */
public final class R {
    private R() {}
}
