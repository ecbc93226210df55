package com.brivelix.yuehome.host

import android.content.ContentValues
import android.graphics.Bitmap
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.provider.MediaStore
import android.telephony.TelephonyManager
import com.brivelix.stubcalendar.StandInCalendar
import com.brivelix.stubcamera.StandInCamera
import com.brivelix.stubdownloads.StandInDownloadManager
import com.brivelix.stubmedia.StandInMediaStore
import com.brivelix.stubmedia.StandInPhotoPicker
import com.brivelix.stubscale.StandInScale
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/**
 * The phone's devices, there from the app's start (stand-ins in stubs/devices): the back camera, Bluetooth on with a
 * body-fat scale nearby (over GATT, or broadcast-only with -Dscale=broadcast), the calendar provider and app, the media
 * store with a few photos and the system photo picker, location on (network and GPS), the download manager, and the
 * SIM whose number -Dsim gives (none without it).
 */
object YueHostDevices {
    lateinit var camera: StandInCamera
        private set
    lateinit var scale: StandInScale
        private set
    lateinit var calendar: StandInCalendar
        private set
    var photos = 0
        private set
    lateinit var downloads: StandInDownloadManager
        private set

    /** What the phone tells since the last printout: its notifications (finished downloads). */
    private val notices = mutableListOf<String>()

    /** The test whose phone the devices are on: the app's later processes (a restart) find them there. */
    private var phone: Any? = null

    fun install() {
        if (RuntimeEnvironment.getTempDirectory() === phone) return
        phone = RuntimeEnvironment.getTempDirectory()
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("sim")?.takeIf { it.isNotBlank() }
            ?.let { shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(it) }
        camera = StandInCamera(app).apply { install() }
        scale = (if (System.getProperty("scale") == "broadcast") StandInScale("A4:C1:38:9E:21:07", broadcastOnly = true)
            else StandInScale("C8:47:8C:12:34:56", broadcastOnly = false)).apply { powerOn(); keepAdvertising() }
        calendar = StandInCalendar.install(app)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
        // One external storage, as on a phone: the public folders (Download, Pictures) lie under its root.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath(),
        )
        downloads = StandInDownloadManager(app)
        notices.clear()
        trackerEventsSeen = YueStubBackend.server.trackerEvents().size
        photos = 0
        StandInMediaStore.install()
        StandInPhotoPicker.install(app)
        // A photo's size, so its PNG is over 1 KB as a camera's is (the image picker passes over smaller files as broken).
        listOf("sky" to Color.rgb(135, 206, 235), "grass" to Color.rgb(90, 160, 60), "sunset" to Color.rgb(240, 128, 64))
            .forEach { (name, colour) -> savePhoto("$name.png", Bitmap.createBitmap(IntArray(640 * 640) { colour }, 640, 640, Bitmap.Config.ARGB_8888)) }
    }

    /** Runs the downloads the app queued (the printout's notices tell what finished). */
    fun runDownloads() {
        if (::downloads.isInitialized) downloads.runQueued().forEach { notices += "notification: $it" }
    }

    /** The phone's notices since the last call, and the tracker events the server took meanwhile. */
    fun notices(): String = buildString {
        notices.forEach(::appendLine)
        notices.clear()
        val events = YueStubBackend.server.trackerEvents()
        events.drop(trackerEventsSeen).groupBy { it.get("deviceId").asString }.forEach { (device, taken) ->
            appendLine("tracker events at the server from device $device: " + taken.joinToString { it.get("event_name").asString })
        }
        trackerEventsSeen = events.size
    }

    /** Tracker events the server had before this phone's printouts. */
    private var trackerEventsSeen = 0

    /** A QR code of [text], black on white, as a screen or a print shows it. */
    fun qrPicture(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val pixels = IntArray(240 * 240) { if (matrix[it % 240, it / 240]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)
    }

    /** Saves [picture] as a PNG photo in the media store (Pictures), as a camera app or a saved screenshot does. */
    fun savePhoto(name: String, picture: Bitmap) {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val png = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val row = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            put(MediaStore.MediaColumns.SIZE, png.size)
            put(MediaStore.MediaColumns.WIDTH, picture.width)
            put(MediaStore.MediaColumns.HEIGHT, picture.height)
            put(MediaStore.MediaColumns.BUCKET_ID, Environment.DIRECTORY_PICTURES.hashCode())
            put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, Environment.DIRECTORY_PICTURES)
        }
        val uri = checkNotNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row))
        checkNotNull(resolver.openOutputStream(uri)).use { it.write(png) }
        photos++
    }
}

/** `camera:qr=<text>`: holds a QR code of the text before the back camera, once the scan page is streaming from it. */
fun YueAppDriver.showCamera(arg: String) {
    val (kind, text) = arg.split('=', limit = 2)
    require(kind == "qr") { "camera shows qr=<text>" }
    repeat(100) { if (!YueHostDevices.camera.streaming) settle(5) }
    YueHostDevices.camera.show(YueHostDevices.qrPicture(text))
}

/** `photo:qr=<text>`: a photo of a QR code of the text is saved in the phone's album (the media store). */
fun YueAppDriver.savePhoto(arg: String) {
    val (kind, text) = arg.split('=', limit = 2)
    require(kind == "qr") { "photo saves qr=<text>" }
    YueHostDevices.savePhoto("IMG_%04d.png".format(YueHostDevices.photos + 1), YueHostDevices.qrPicture(text))
}

/** `scale:weigh=<kg>,<ohm>`: someone steps on the scale (0 Ω: feet off the electrodes); a GATT scale waits for the phone. */
fun YueAppDriver.stepOnScale(arg: String) {
    val (kind, reading) = arg.split('=', limit = 2)
    require(kind == "weigh") { "scale takes weigh=<kg>,<ohm>" }
    val (kg, ohm) = reading.split(',').map(String::trim)
    val scale = YueHostDevices.scale
    if (!scale.broadcastOnly) repeat(100) { if (!scale.ready) settle(5) }
    scale.stepOn(kg.toDouble(), ohm.toInt())
}

/** `location:<lat>,<lng>`: the phone's location service gets a fix there (network); a waiting request hears it. */
fun YueAppDriver.locate(arg: String) {
    val (lat, lng) = arg.split(',').map { it.trim().toDouble() }
    val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
    shadowOf(manager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    })
}

/** `calendar`: a person opens the phone's calendar app (its events and reminders); `back` leaves it. */
fun YueAppDriver.openCalendar() = start(Intent().setComponent(StandInCalendar.APP))
