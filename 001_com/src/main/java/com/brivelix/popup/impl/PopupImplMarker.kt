/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.brivelix.popup.impl

object PopupImplMarker
