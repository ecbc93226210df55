package com.brivelix.yuehome.host

import android.view.View
import android.widget.EditText

/** The field a `type:` step names: by its id name or text, or the field that a label shown above it names (labelFor). */
fun YueAppDriver.input(target: String): EditText {
    val view = find(target)
    return view as? EditText ?: view.rootView.findViewById<EditText>(view.labelFor.takeIf { it != View.NO_ID } ?: error("'$target' is no field"))
}
