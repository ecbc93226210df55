package com.brivelix.yuehome.web

/** The main screen's bottom tabs; [name] is what `/app/main` reads from `home_tab_name`. */
enum class BrivelixMainTab {
    HOME,
    GOODS,
    LIFE,
    ASSISTANT,
    MINE,
    ;

    companion object {
        /** The tab named by a page, in any case ("home", "Mine"); null for an unknown name. */
        fun fromBridgeValue(raw: String): BrivelixMainTab? =
            entries.firstOrNull { it.name.equals(raw.trim(), ignoreCase = true) }
    }
}
