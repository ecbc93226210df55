package com.brivelix.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.brivelix.common.scan.ScanActivity
import com.brivelix.common.scan.ScanBitmapParser
import com.brivelix.common.scan.ScanCameraActivity
import com.brivelix.common.scan.ScanLauncher
import com.brivelix.common.scan.ScanResult
import com.brivelix.stubcamera.StandInCamera
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** J11: ScanLauncher → ScanActivity (camera permission) → ScanCameraActivity; the result reaches the caller. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<ScanResult>()
    private val camera = StandInCamera(app)

    @Before
    fun installCamera() = camera.install()

    @After
    fun uninstallCamera() = camera.uninstall()

    private fun qrBitmap(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)
    }

    private fun launchScan(): ActivityController<ScanActivity> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ScanLauncher.launch(host) { results += it }
        return Robolectric.buildActivity(ScanActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /** Opens the camera page as ScanActivity asked, runs [act] on it, and hands its result back. */
    private fun scanWithCamera(act: (ScanCameraActivity) -> Unit): ScanActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scan = launchScan().get()
        val cameraIntent = shadowOf(scan).nextStartedActivityForResult.intent
        val camera = Robolectric.buildActivity(ScanCameraActivity::class.java, cameraIntent).setup().get()
        act(camera)
        awaitOnMain { camera.isFinishing.takeIf { it } }
        shadowOf(scan).receiveResult(cameraIntent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        return scan
    }

    @Test
    fun aQrCodeHeldBeforeTheCameraIsDecodedFromThePreviewAndReturnedToTheCaller() {
        val scan = scanWithCamera {
            awaitOnMain { camera.streaming.takeIf { it } }
            camera.show(qrBitmap("ydj://device?sn=SC-2041"))
        }

        assertEquals(listOf(ScanResult.Success("ydj://device?sn=SC-2041")), results)
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
    }

    @Test
    fun aQrImagePickedFromTheAlbumIsDecodedAndReturnedToTheCaller() {
        val png = ByteArrayOutputStream().also { qrBitmap("ydj://tenant?code=T100").compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.parse("content://test.images/qr.png")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))

        val scan = scanWithCamera { camera ->
            camera.findViewById<View>(R.id.common_scan_album).performClick()
            val pick = shadowOf(camera).nextStartedActivityForResult.intent
            shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        }

        assertEquals(listOf(ScanResult.Success("ydj://tenant?code=T100")), results)
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
    }

    @Test
    fun leavingTheCameraPageCancels() {
        val scan = scanWithCamera { it.onBackPressedDispatcher.onBackPressed() }

        assertEquals(listOf(ScanResult.Cancelled), results)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).resultCode)
    }

    @Test
    fun refusingTheCameraPermissionGivesPermissionDenied() {
        val scan = launchScan().get()
        val request = shadowOf(scan).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals(listOf(ScanResult.PermissionDenied), results)
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(scan).resultCode)
    }

    @Test
    fun zxingDecodesAGeneratedQrAndFindsNoneInABlankImage() {
        assertEquals("https://example.com/q?id=42", ScanBitmapParser.parse(qrBitmap("https://example.com/q?id=42")))
        assertNull(ScanBitmapParser.parse(Bitmap.createBitmap(IntArray(100 * 100) { Color.WHITE }, 100, 100, Bitmap.Config.ARGB_8888)))
    }
}
