/*
 * Starts the app to home, logs in by SMS and opens the pickup code from Mine, then decodes the QR
 * bitmap shown on screen. A long press on the card saves it; the test reads the saved image back
 * through MediaStore and decodes its QR again, so both the screen and the album carry the same
 * payload.
 */
package com.brivelix.user

import android.content.ContentUris
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.widget.ImageView
import com.brivelix.common.scan.ScanBitmapParser
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.loginBySms
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** From the launcher: Mine's pickup code shows the tenant user as a QR card; a long press saves the card in the album. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class UserMineOrderCodeTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        // Start may fail before app is assigned; the guard keeps tearDown from hiding that
        // failure.
        if (::app.isInitialized) app.close()
    }

    @Test
    fun thePickupCodeShowsTheTenantUserAsAQrCardThatCanBeSaved() {
        app = YueProcess.startToHome()
        app.loginBySms("13800000001")
        app.step("tap:提货码")
        app.wait(1.0)
        // Reads the bitmap the ImageView draws, not a model value, so the check covers the
        // rendered QR.
        val qr = (app.find("user_order_code_qrcode") as ImageView).drawable as BitmapDrawable
        assertEquals("""{"type":1,"dataInfo":"1001"}""", ScanBitmapParser.parse(qr.bitmap))

        app.step("press:user_order_code_card")

        val screen = app.describe("saved")
        assertTrue(screen, "toast: 提货码已保存到相册" in screen)
        // The album's newest photo is the card, its QR readable.
        val album = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING)
        // Takes the first row the query returns, with no selection or sort order, with its
        // relative path and pending flag.
        val (id, path, pending) = resolver.query(album, columns, null, null, null)!!.use {
            it.moveToFirst()
            Triple(it.getLong(0), it.getString(1), it.getInt(2))
        }
        // IS_PENDING 0 means the insert was finished and the image is visible.
        assertEquals("Pictures/YueHome" to 0, path to pending)
        val card = resolver.openInputStream(ContentUris.withAppendedId(album, id))!!.use(BitmapFactory::decodeStream)
        assertEquals("""{"type":1,"dataInfo":"1001"}""", ScanBitmapParser.parse(card))
    }
}
