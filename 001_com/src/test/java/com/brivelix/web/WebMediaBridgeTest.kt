package com.brivelix.web

import android.Manifest
import android.util.Base64
import com.brivelix.web.ui.activity.BrivelixWebActivity
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** J69: selectMedia opens the picker and answers with the picked files as Base64; one selection at a time. */
@RunWith(RobolectricTestRunner::class)
class WebMediaBridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun pickedImagesReachThePageAsBase64() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        BrivelixWebActivity.enter(app, "https://h5.example/feedback.html")
        val page = WebTestPage.openStarted()

        val request = JSONObject().put("chooseMode", 1).put("mode", 2).put("maxSelectNum", 20).put("compress", false)
        // The picker ignores a second open within 0.8 s of app start, as a double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        assertEquals(0, page.call("bs.selectMedia", request, callback = "onMedia").getInt("code"))
        assertEquals("select media busy", page.call("bs.selectMedia", request).getString("msg"))
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(page.activity).nextStartedActivity.component!!.className)
        val picker = SelectorProviders.getInstance().selectorConfig
        assertEquals(SelectMimeType.ofImage(), picker.chooseMode)
        assertEquals(9, picker.maxSelectNum)

        // The user picks one photo.
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        picker.onResultCallListener.onResult(arrayListOf(LocalMedia.generateLocalMedia(photo.path, "image/jpeg")))

        val media = page.awaitCallback("onMedia").getJSONArray("data")
        assertEquals(Base64.encodeToString(photo.readBytes(), Base64.NO_WRAP), media.getString(0))
        // The selection is over, so a new one may start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        assertEquals(0, page.call("bs.selectMedia", request).getInt("code"))
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(page.activity).nextStartedActivity.component!!.className)
    }
}
