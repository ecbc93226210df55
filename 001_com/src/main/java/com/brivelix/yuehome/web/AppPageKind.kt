package com.brivelix.yuehome.web

/** Native pages a web page may open through `navigateToAppPage`; [requiresLogin] pages ask for login first. */
enum class AppPageKind(val requiresLogin: Boolean) {
    SETTING(false),
    ABOUT_US(false),
    PERMISSION(false),
    PROFILE(true),
    BROWSER_HISTORY(true),
    COLLECTION(true),
    AD_MANAGER(false),
    SWITCH_TENANT(true),
    FEEDBACK(true),
    FEEDBACK_LIST(true),
    CUSTOMER_SERVICE(true),
    RESERVATION(true),
    ARTICLE_SEARCH(false),
    COURSE_SEARCH(false),
}
