// Stand-in for the phone's system photo picker (the documents UI that answers ACTION_GET_CONTENT for images): it
// lists the pictures of the media store by name, newest first; tapping one hands its content URI back to the caller,
// leaving it with back hands back nothing.
// It runs on Robolectric's package manager; the start command installs it.
package com.brivelix.stubmedia

import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.MediaStore
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

class StandInPhotoPicker : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(this).apply { text = "选择图片" })
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        contentResolver.query(images, arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)?.use { rows ->
            while (rows.moveToNext()) {
                val uri = ContentUris.withAppendedId(images, rows.getLong(0))
                list.addView(TextView(this).apply {
                    text = rows.getString(1)
                    setOnClickListener {
                        setResult(RESULT_OK, Intent().setData(uri))
                        finish()
                    }
                })
            }
        }
        setContentView(list)
    }

    companion object {
        /** Puts the picker on the phone: it answers the image requests of ACTION_GET_CONTENT. */
        fun install(context: Context) {
            val component = ComponentName("com.android.documentsui", StandInPhotoPicker::class.java.name)
            val packages = shadowOf(context.packageManager)
            packages.addActivityIfNotPresent(component)
            packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_OPENABLE)
                addDataType("image/*")
            })
        }
    }
}
