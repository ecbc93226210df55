/*
 * Treats a string as a mobile number only when it has exactly 11 characters, whatever they are.
 */
package com.brivelix.common.function

private const val MOBILE_LENGTH = 11

fun String.isMobile(): Boolean {
    return length == MOBILE_LENGTH
}
