// Stand-in for the phone's back camera, the device the QR scan page previews and analyses. It registers one back
// camera with Robolectric's camera shadows, so CameraX's own Camera2 implementation finds, opens and binds it, and
// hands CameraX's image analysis its frame source: each picture shown to the camera becomes a YUV_420_888 frame (luma
// from the picture, neutral chroma) on the analysis stream. It draws nothing into the preview.
// It runs on Robolectric's shadows: the start command puts it on the phone (YueHostDevices), and the app's tests use it.
package com.brivelix.stubcamera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.media.Image
import android.util.Size
import android.view.Surface
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImageReaderProxyProvider
import androidx.camera.core.impl.ImageAnalysisConfig
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.lifecycle.ProcessCameraProvider
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

class StandInCamera(private val context: Context) {
    private var stream: AnalysisStream? = null

    /** Whether CameraX has bound the scan page's analysis to this camera, so shown pictures reach it. */
    val streaming: Boolean get() = stream?.listener != null

    /** Puts the camera in the phone; call before the page that uses it starts. */
    fun install() {
        // A new process: CameraX is not configured yet, whatever an earlier run in this JVM left.
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE),
            )
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().apply {
                SIZES.forEach { addOutputSize(ImageFormat.YUV_420_888, it).addOutputSize(ImageFormat.PRIVATE, it) }
            }.build())
        }
        shadowOf(context.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", characteristics)

        val camera2 = Camera2Config.defaultConfig()
        val useCaseDefaults = camera2.getUseCaseConfigFactoryProvider(null)!!
        val frames = ImageReaderProxyProvider { width, height, format, maxImages, _ ->
            AnalysisStream(width, height, format, maxImages).also { stream = it }
        }
        ProcessCameraProvider.configureInstance(
            CameraXConfig.Builder.fromConfig(camera2).setUseCaseConfigFactoryProvider { appContext ->
                val defaults = useCaseDefaults.newInstance(appContext)
                UseCaseConfigFactory { type, mode ->
                    val config = defaults.getConfig(type, mode)
                    if (type != UseCaseConfigFactory.CaptureType.IMAGE_ANALYSIS) config
                    else MutableOptionsBundle.from(config ?: MutableOptionsBundle.create()).apply {
                        insertOption(ImageAnalysisConfig.OPTION_IMAGE_READER_PROXY_PROVIDER, frames)
                    }
                }
            }.build(),
        )
    }

    /** Holds [picture] in front of the lens for one frame. */
    fun show(picture: Bitmap) {
        val stream = checkNotNull(stream) { "No analysis stream is bound to the camera" }
        stream.deliver(Frame(stream.getWidth(), stream.getHeight(), picture))
    }

    /** Takes the camera out again, so the next run configures CameraX afresh. */
    fun uninstall() {
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS)
    }

    /** The analysis stream CameraX reads: frames shown to the camera, newest first. */
    private class AnalysisStream(
        private val readerWidth: Int,
        private val readerHeight: Int,
        private val format: Int,
        private val maxImages: Int,
    ) : ImageReaderProxy {
        private val pending = ArrayDeque<Frame>()
        private val surface = Surface(android.graphics.SurfaceTexture(0))
        var listener: ImageReaderProxy.OnImageAvailableListener? = null
        private var executor: Executor? = null

        fun deliver(frame: Frame) {
            val target = listener ?: error("The camera's analysis stream has no reader")
            synchronized(pending) { pending.addLast(frame) }
            executor!!.execute { target.onImageAvailable(this) }
        }

        override fun acquireLatestImage(): ImageProxy? = synchronized(pending) {
            pending.lastOrNull().also { pending.clear() }
        }

        override fun acquireNextImage(): ImageProxy? = synchronized(pending) { pending.removeFirstOrNull() }

        override fun close() {
            surface.release()
        }

        override fun getHeight() = readerHeight
        override fun getWidth() = readerWidth
        override fun getImageFormat() = format
        override fun getMaxImages() = maxImages
        override fun getSurface(): Surface = surface

        override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) {
            this.listener = listener
            this.executor = executor
        }

        override fun clearOnImageAvailableListener() {
            listener = null
            executor = null
        }
    }

    /** One YUV_420_888 frame of [picture], scaled into the frame with a white border. */
    private class Frame(private val frameWidth: Int, private val frameHeight: Int, picture: Bitmap) : ImageProxy {
        private val planes: Array<ImageProxy.PlaneProxy>
        private var crop = Rect(0, 0, frameWidth, frameHeight)
        private val shotAt = System.nanoTime()

        init {
            val side = minOf(frameWidth, frameHeight) * 3 / 4
            val scaled = Bitmap.createScaledBitmap(picture, side, side, false)
            val left = (frameWidth - side) / 2
            val top = (frameHeight - side) / 2
            val luma = ByteArray(frameWidth * frameHeight) { index ->
                val x = index % frameWidth - left
                val y = index / frameWidth - top
                if (x !in 0 until side || y !in 0 until side) 255.toByte()
                else scaled.getPixel(x, y).let { (Color.red(it) * 299 + Color.green(it) * 587 + Color.blue(it) * 114) / 1000 }.toByte()
            }
            val chroma = { ByteArray(frameWidth / 2 * (frameHeight / 2)) { 128.toByte() } }
            planes = arrayOf(Plane(luma, frameWidth), Plane(chroma(), frameWidth / 2), Plane(chroma(), frameWidth / 2))
        }

        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) {
            crop = rect ?: Rect(0, 0, frameWidth, frameHeight)
        }

        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = frameHeight
        override fun getWidth() = frameWidth
        override fun getPlanes() = planes
        override fun getImage(): Image? = null
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = shotAt
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
        }
    }

    private class Plane(private val bytes: ByteArray, private val stride: Int) : ImageProxy.PlaneProxy {
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    private companion object {
        val SIZES = listOf(Size(640, 480), Size(320, 240))
    }
}
