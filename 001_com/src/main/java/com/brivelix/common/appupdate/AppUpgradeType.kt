/*
 * Three upgrade levels and a lenient parser that maps many spellings onto them, giving null
 * instead of throwing.
 */
package com.brivelix.common.appupdate

enum class AppUpgradeType {
    NONE,
    OPTIONAL,
    FORCE,
    ;

    companion object {
        // Normalises dashes and spaces to underscores before matching; unknown values give null.
        fun parse(value: String?): AppUpgradeType? {
            // Null input stays null through the safe calls. For example, " Mandatory-Update "
            // becomes MANDATORY_UPDATE, so it returns FORCE.
            return when (value?.trim()?.replace("-", "_")?.replace(" ", "_")?.uppercase()) {
                "NONE", "NO_UPDATE", "NOUPDATE" -> NONE
                "OPTIONAL", "SUGGEST", "SUGGEST_UPDATE", "SUGGESTUPDATE", "OPTIONALUPDATE", "OPTIONAL_UPDATE" -> OPTIONAL
                "FORCE", "FORCED", "FORCE_UPDATE", "FORCEUPDATE", "MANDATORY", "MANDATORY_UPDATE", "MANDATORYUPDATE" -> FORCE
                else -> null
            }
        }
    }
}
