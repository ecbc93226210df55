package com.brivelix.iot

import android.widget.TextView
import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.scale.impl.ui.activity.ScaleBindSuccessActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleDeviceManageActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureHistoryActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureReportActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleUserProfileActivity
import com.brivelix.yuehome.MainActivity
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import com.brivelix.yuehome.host.loginBySms
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

/** From the app's start: a person logs in, binds the phone's scale stand-in from Mine, weighs and reads. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class IotScaleFlowTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        System.clearProperty("scale")
        if (!::app.isInitialized) return
        // The backend stand-in outlives the test: the scale bound in it is let go for the next test's user.
        runCatching {
            val devices = checkNotNull(Aster.resolve(IotDeviceCapability::class.java))
            runBlocking { devices.findBoundDevice(PRODUCT)?.let { devices.unbindDevice(it.bindingId) } }
        }
        app.close()
    }

    /** Mine's devices floor, connect prep, the Bluetooth permission dialog, scan, privacy, profile, bind success. */
    @Test
    fun bindFromTheMineDevicesFloor() {
        startAndBind()
        assertTrue(app.activity is ScaleBindSuccessActivity)
        assertEquals("C8:47:8C:12:34:56", bindings().single().get("mac").asString)
        play("tap:btn_start", "wait:2")
        val measure = app.activity as ScaleMeasureActivity
        assertEquals("OKOK Scale", measure.binding.cardOtherSettings.rowSettingDevice.tvValue.text)
        assertEquals("女", measure.binding.cardOtherSettings.rowSettingGender.tvValue.text)
    }

    /** Over GATT: the scale connects and sends its locked frame; the report shows the uploaded composition. */
    @Test
    fun weighOverGattToReport() {
        startAndBind()
        weigh("65.2,500")
        val measurement = YueStubBackend.server.rows("measurements").last().getAsJsonObject("indicators")
        assertEquals(65.2, measurement.get("weight").asDouble, 0.01)
        assertEquals("%.1f".format(measurement.get("bodyFatRate").asDouble), text("tv_hero_body_fat_value"))
        assertTrue(app.find("本次体重 65.2kg").isShown)
    }

    /** From adverts: the broadcast-only scale's locked advert is weighed the same way. */
    @Test
    fun weighFromBroadcastAdverts() {
        System.setProperty("scale", "broadcast")
        startAndBind("A4:C1:38")
        weigh("62.4,560")
        val telemetry = YueStubBackend.server.rows("telemetry").last().getAsJsonObject("parsed")
        assertEquals(62.4, telemetry.get("weight").asDouble, 0.01)
        val measurement = YueStubBackend.server.rows("measurements").last().getAsJsonObject("indicators")
        assertEquals("%.1f".format(measurement.get("bodyFatRate").asDouble), text("tv_hero_body_fat_value"))
        assertTrue(app.find("本次体重 62.4kg").isShown)
    }

    /** The report of a weighing is deleted from its toolbar; it closes and the record is gone. */
    @Test
    fun reportDelete() {
        startAndBind()
        weigh("65.2,500")
        val id = YueStubBackend.server.rows("measurements").last().get("id").asLong
        play("tap:删除", "tap:btn_confirm", "wait:1")
        assertTrue(app.activity is ScaleMeasureActivity)
        assertTrue(YueStubBackend.server.rows("measurements").none { it.get("id").asLong == id })
    }

    /** The measure page's history lists the weighing; its row opens that report. */
    @Test
    fun historyOpensTheReport() {
        startAndBind()
        weigh("65.2,500")
        val bodyFat = text("tv_hero_body_fat_value")
        play("back", "wait:1", "tap:tv_more_history", "wait:1")
        assertTrue(app.activity is ScaleMeasureHistoryActivity)
        assertTrue(text("tv_summary").startsWith("体重65.2 kg  /  体脂率 $bodyFat%"))
        play("tap:tv_summary", "wait:1")
        assertTrue(app.activity is ScaleMeasureReportActivity)
        assertEquals(bodyFat, text("tv_hero_body_fat_value"))
    }

    /** Device manage renames the scale and unbinds it, which closes the measure page. */
    @Test
    fun manageRenameAndUnbind() {
        startAndBind()
        play("tap:btn_start", "wait:2", "tap:row_setting_device", "wait:1", "tap:row_device_name", "wait:1",
            "type:et_device_name=卧室体脂秤", "tap:btn_save", "wait:1")
        assertTrue(app.activity is ScaleDeviceManageActivity)
        assertEquals("卧室体脂秤", bindings().single().get("nickname").asString)
        assertTrue(app.find("卧室体脂秤").isShown)
        play("tap:row_unbind_device", "tap:btn_unbind", "wait:1")
        assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast()?.toString())
        assertTrue(app.activity is MainActivity)
        assertTrue(bindings().isEmpty())
    }

    /** The ops link to the scale profile opens its editor (no bind in progress): the saved profile goes to the member record. */
    @Test
    fun profileLinkEditsTheMember() {
        startAndBind()
        play("open:ydj://smart-hardware/scale/profile", "wait:1")
        assertTrue(app.activity is ScaleUserProfileActivity)
        play("tap:btn_male", "tap:btn_save", "wait:1")
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast()?.toString())
        assertEquals(1, YueStubBackend.server.rows("members").last().get("gender").asInt)
    }

    /** From the launcher: logged in by SMS, then the path from Mine's devices floor to the scale bound. */
    private fun startAndBind(mac: String = "C8:47:8C") {
        app = YueProcess.start(agreed = true)
        app.wait(10.0)
        play("tap:以后再说")
        app.loginBySms("138000%05d".format(31 + users++))
        play(
            "tap:智能体脂秤", "tap:btn_confirm", "tap:btn_step_confirm", "tap:btn_start_scan", "grant", "tap:btn_start_scan",
            "wait:2", "tap:$mac", "tap:btn_agree", "wait:1", "tap:btn_female", "tap:btn_save", "wait:2",
        )
    }

    /** From bind success to the measure page, its weighing, someone on the scale ("kg,ohm") and the report. */
    private fun weigh(reading: String) {
        play("tap:btn_start", "wait:2", "tap:btn_start_weigh", "wait:2", "scale:weigh=$reading", "wait:2")
        assertTrue(app.activity is ScaleMeasureReportActivity)
    }

    private fun play(vararg steps: String) = steps.forEach { step ->
        runCatching { app.step(step) }.onFailure { throw AssertionError("$step failed\n${app.describe(step)}", it) }
    }

    private fun text(id: String) = (app.find(id) as TextView).text.toString()

    private fun bindings() = YueStubBackend.server.rows("bindings").filter { it.get("productId").asString == PRODUCT }

    private companion object {
        /** Each test logs in as its own user: the backend stand-in lives as long as the test class. */
        var users = 0
        const val PRODUCT = "body_fat_scale_v1"
    }
}
