/*
 * String constants shared by the assistant screens: six route paths, each matching a path the
 * registry binds to an activity, plus two key names.
 */
package com.brivelix.assistant.api

object AssistantRoutes {
    const val CALENDAR = "/assistant/calendar"
    const val CHECKLIST = "/assistant/checklist"
    const val CONVERSION = "/assistant/conversion"
    const val DATE = "/assistant/date"
    const val RANDOM = "/assistant/random"
    const val RATIO = "/assistant/ratio"

    const val FROM_HOME = "from_home"
    const val RECORD_ID = "record_id"
}
