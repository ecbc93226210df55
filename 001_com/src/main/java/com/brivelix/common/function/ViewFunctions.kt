/*
 * View helpers that skip redundant updates and load images through Glide into the receiving
 * ImageView.
 */
package com.brivelix.common.function

import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide

fun EditText.setTextIfChanged(value: String) {
    // Returning on equal text keeps the cursor where it is and leaves text watchers quiet when the
    // same value comes back.
    if (text.toString() == value) return
    setText(value)
    // After a real change, the cursor goes to the end of the new text.
    setSelection(text.length)
}

fun CompoundButton.setCheckedIfChanged(value: Boolean) {
    if (isChecked == value) return
    isChecked = value
}

fun ImageView.loadAvatar(model: Any?) {
    Glide.with(this)
        .load(model)
        .circleCrop()
        .into(this)
}

fun ImageView.loadMedia(model: Any?) {
    Glide.with(this)
        .load(model)
        .into(this)
}

fun ImageView.loadMedia(model: Any?, decodeWidth: Int, decodeHeight: Int) {
    Glide.with(this)
        .load(model)
        .override(decodeWidth, decodeHeight)
        .centerCrop()
        .into(this)
}
