/*
 * Drives the app from its start through selectMedia. Two calls are sent back to back to check that
 * the second is turned away while the first is open. The permission is then granted and the
 * picker's config is inspected. The picked item's Base64 is compared with the bytes of the album
 * entry named sunset.png, which photo reads through the content resolver.
 */
package com.brivelix.web

import android.provider.MediaStore
import android.util.Base64
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectorProviders
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** From the app's start: selectMedia asks for the photos, opens the picker and answers with the picked files as Base64; one selection at a time. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WebMediaBridgeTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    @Test
    fun pickedImagesReachThePageAsBase64() {
        app = YueProcess.startToHome()
        app.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Ffeedback.html")

        val request = """{"chooseMode":1,"mode":2,"maxSelectNum":20,"compress":false}"""
        app.step("js:bs.selectMedia=$request")
        // Both calls are sent before the grant: the first is accepted with code 0, and the second
        // gets the busy error.
        app.step("js:bs.selectMedia=$request")
        val asked = app.describe("select")
        assertTrue(asked, "js bs.selectMedia: {\"code\":0}" in asked)
        assertTrue(asked, "js bs.selectMedia: {\"code\":-1,\"msg\":\"select media busy\"}" in asked)
        assertTrue(asked, "permission dialog: allow READ_MEDIA_IMAGES, READ_MEDIA_VISUAL_USER_SELECTED?" in asked)
        app.step("grant")
        // The request asked for maxSelectNum 20 and chooseMode 1, but the picker must be set to
        // images with a maximum of 9.
        assertTrue(app.activity is PictureSelectorSupporterActivity)
        val picker = SelectorProviders.getInstance().selectorConfig
        assertEquals(SelectMimeType.ofImage(), picker.chooseMode)
        assertEquals(9, picker.maxSelectNum)

        // The person picks the newest photo of the album.
        app.step("tap:btnCheck")
        // btnCheck marks the first item in the grid, and this tap confirms the selection.
        app.step("tap:ps_complete_select")
        val picked = app.describe("picked")
        val reply = JSONObject(picked.lines().single { it.startsWith("js bs.selectMedia callback: ") }.substringAfter("callback: "))
        // NO_WRAP gives one unbroken Base64 line, which is the form the reply is compared against.
        assertEquals(Base64.encodeToString(photo("sunset.png"), Base64.NO_WRAP), reply.getJSONArray("data").getString(0))

        // The selection is over, so a new one may start (the picker takes no second open within 0.8 s).
        app.wait(1.0)
        app.step("js:bs.selectMedia=$request")
        assertTrue(app.activity is PictureSelectorSupporterActivity)
    }

    private fun photo(name: String): ByteArray {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Walks every album row until the display name matches. first throws if no row has that
        // name.
        val id = resolver.query(images, arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use { rows ->
            generateSequence { if (rows.moveToNext()) rows.getLong(0) to rows.getString(1) else null }.first { it.second == name }.first
        }
        // The id is appended to the collection URI to open that single image's bytes.
        return resolver.openInputStream(android.content.ContentUris.withAppendedId(images, id))!!.use { it.readBytes() }
    }
}
