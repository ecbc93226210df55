package com.brivelix.iot

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.widget.TextView
import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.api.IotDeviceBind
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.scale.impl.algorithm.ScaleBodyCompositionCalculator
import com.brivelix.iot.scale.impl.data.ScaleMeasurementRepository
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementUploadParams
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType
import com.brivelix.iot.scale.impl.ui.activity.ScaleBindSuccessActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleConnectPrepActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleDeviceManageActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleDeviceRenameActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureHistoryActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureReportActivity
import com.brivelix.iot.scale.impl.ui.activity.ScalePermissionPrepActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleScanActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleUserProfileActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleWeighingActivity
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouter
import com.brivelix.stubscale.StandInScale
import com.brivelix.web.ui.activity.BrivelixWebActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IotScaleFlowTest {
    private val env = IotTestEnv()

    @After
    fun tearDown() = env.close()

    /** J61: from the Mine floor's entry: connect prep, permissions, scan, privacy, profile and bind, bind success, measure home. */
    @Test
    fun bindFromConnectPrepToMeasureHome() {
        val scale = StandInScale(MAC, broadcastOnly = false).apply { powerOn() }
        val devices = env.capability<IotDeviceCapability>()
        devices.openDeviceEntry(env.app, runBlocking { devices.loadMyDevicesFloor() }.items.first())
        val prep = env.open<ScaleConnectPrepActivity>()
        env.click(env.dialog().window!!.decorView, R.id.btn_confirm)
        env.click(prep.binding.root, R.id.btn_step_confirm)
        val permissions = env.open<ScalePermissionPrepActivity>()
        env.grantBluetooth()
        env.click(permissions.binding.root, R.id.btn_start_scan)
        val scan = env.open<ScaleScanActivity>()
        env.await { shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        scale.advertise()
        env.await { scan.binding.rvDevices.childCount == 1 }
        assertEquals("MAC: C8:47:8C:12:**:**", scan.binding.rvDevices.getChildAt(0).findViewById<TextView>(R.id.tv_mac).text)
        scan.binding.rvDevices.getChildAt(0).performClick()
        env.click(env.dialog().window!!.decorView, R.id.btn_agree)
        val profile = env.open<ScaleUserProfileActivity>()
        env.click(profile.binding.root, R.id.btn_female)
        env.click(profile.binding.root, R.id.btn_save)
        val success = env.open<ScaleBindSuccessActivity>()
        assertEquals(MAC, env.server.rows("bindings").single().get("mac").asString)
        assertEquals(2, env.server.rows("members").single().get("gender").asInt)
        env.click(success.binding.root, R.id.btn_start)
        val intent = env.nextStarted()
        assertEquals(scale.device, intent.getParcelableExtra(ScaleMeasureActivity.EXTRA_DEVICE, BluetoothDevice::class.java))
        val measure = env.launch(ScaleMeasureActivity::class.java, intent).get()
        env.await { measure.binding.cardOtherSettings.rowSettingDevice.tvValue.text == "OKOK Scale" }
        assertEquals("女", measure.binding.cardOtherSettings.rowSettingGender.tvValue.text)
    }

    /** J62 over GATT: the scale connects, takes the time, sends the locked frame; the engine's composition is uploaded and shown. */
    @Test
    fun weighOverGattToReport() {
        val scale = StandInScale(MAC, broadcastOnly = false).apply { powerOn() }
        env.grantBluetooth()
        env.bindScale(scale, ScaleDeviceType.CONNECTED)
        Aster.build("/iot_scale/measure").navigate(env.app)
        val measure = env.open<ScaleMeasureActivity>()
        env.click(measure.binding.root, R.id.btn_start_weigh)
        env.open<ScaleWeighingActivity>()
        env.await { scale.ready }
        assertTrue(System.currentTimeMillis() / 1000 - scale.timeWrites.single() < 60)
        scale.stepOn(weightKg = 70.0, resistanceOhm = 500)
        val report = env.open<ScaleMeasureReportActivity>()
        val measurement = env.server.rows("measurements").single().getAsJsonObject("indicators")
        assertEquals(70.0, measurement.get("weight").asDouble, 0.01)
        assertEquals(4280, measurement.get("impedanceRaw").asInt)
        assertEquals(1, env.server.rows("telemetry").size)
        assertEquals(0, runBlocking { env.outboxDao.count() })
        env.await { report.findViewById<TextView>(R.id.tv_hero_body_fat_value)?.text?.toString() == "%.1f".format(measurement.get("bodyFatRate").asDouble) }
    }

    /** J62 from adverts: a broadcast-only scale's locked advert is weighed the same way. */
    @Test
    fun weighFromBroadcastAdverts() {
        val scale = StandInScale(MAC, broadcastOnly = true).apply { powerOn() }
        env.grantBluetooth()
        env.bindScale(scale, ScaleDeviceType.BROADCAST)
        Aster.build("/iot_scale/weighing").navigate(env.app)
        val weighing = env.open<ScaleWeighingActivity>()
        env.await { shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        scale.stepOn(weightKg = 62.4, resistanceOhm = 560)
        env.open<ScaleMeasureReportActivity>()
        assertTrue(weighing.isFinishing)
        val telemetry = env.server.rows("telemetry").single()
        assertEquals(62.4, telemetry.getAsJsonObject("parsed").get("weight").asDouble, 0.01)
        assertEquals(StandInScale.encodeImpedance(560, 62.4), telemetry.getAsJsonObject("parsed").get("impedanceRaw").asInt)
    }

    /** J62's outbox: a measurement the server refuses stays queued, is retried after its back-off, and after five failures no more. */
    @Test
    fun outboxRetriesWithBackoff() = runBlocking {
        val devices = env.capability<IotDeviceCapability>()
        val device = env.bindScale(StandInScale(MAC, broadcastOnly = true), ScaleDeviceType.BROADCAST)
        var now = System.currentTimeMillis()
        val repository = ScaleMeasurementRepository(clock = { now })
        val composition = ScaleBodyCompositionCalculator.calculate(70.0, 4280, genderMale = true, age = 35, heightCm = 175)
        fun upload() = runBlocking {
            repository.completeMeasurementUpload(ScaleMeasurementUploadParams(composition, 4280, collectedAtMs = now, device = device))
        }
        devices.unbindDevice(device.bindingId)
        assertFalse(upload().synced)
        val queued = env.outboxDao.listPending(10).single()
        assertEquals(1, queued.retryCount)
        assertTrue(queued.telemetrySynced)
        devices.bindDevice(IotDeviceBind(device.mac, "body_fat_scale_v1"))
        assertEquals(0, repository.flushPendingMeasurements())
        now += 2_000
        assertEquals(1, repository.flushPendingMeasurements())
        assertEquals(0, env.outboxDao.count())
        assertEquals(1, env.server.rows("measurements").size)

        devices.unbindDevice(devices.findBoundDevice("body_fat_scale_v1")!!.bindingId)
        upload()
        listOf(2_000L, 5_000L, 15_000L, 60_000L).forEach { delay ->
            now += delay
            assertEquals(0, repository.flushPendingMeasurements())
        }
        assertEquals(5, env.outboxDao.listPending(10).single().retryCount)
        devices.bindDevice(IotDeviceBind(device.mac, "body_fat_scale_v1"))
        now += 3_600_000
        assertEquals(0, repository.flushPendingMeasurements())
        assertEquals(1, env.server.rows("measurements").size)
    }

    /** J63 and J64: history lists the records, a tapped record opens its report, deleting it there reloads the list. */
    @Test
    fun historyReportAndDelete() {
        val scale = StandInScale(MAC, broadcastOnly = true).apply { powerOn() }
        env.grantBluetooth()
        env.bindScale(scale, ScaleDeviceType.BROADCAST)
        repeat(2) { i ->
            Aster.build("/iot_scale/weighing").navigate(env.app)
            env.open<ScaleWeighingActivity>()
            env.await { shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.isNotEmpty() }
            scale.stepOn(weightKg = 70.0 + i, resistanceOhm = 500)
            env.open<ScaleMeasureReportActivity>().finish()
        }
        // The report link names a measurement: its report opens, not the latest one.
        val older = env.server.rows("measurements").first { it.getAsJsonObject("indicators").get("weight").asDouble == 70.0 }
        env.capability<OpsRouter>().dispatch(env.app, OpsRouteRequest(url = "ydj://smart-hardware/scale/report?measurementId=${older.get("id").asLong}"))
        val linked = env.open<ScaleMeasureReportActivity>()
        env.await { linked.findViewById<TextView>(R.id.tv_hero_bmi_value)?.text?.toString() == "22.9" }
        env.click(linked.binding.root, R.id.btn_wechat_share)
        env.clickText(env.dialog().window!!.decorView, "微信好友")
        env.await { env.toast() == "分享失败" }
        linked.finish()
        Aster.build("/iot_scale/history").navigate(env.app)
        val history = env.open<ScaleMeasureHistoryActivity>()
        env.await { history.binding.rvHistory.childCount == 2 }
        history.binding.rvHistory.getChildAt(0).performClick()
        val reportIntent = env.nextStarted()
        val report = env.launch(ScaleMeasureReportActivity::class.java, reportIntent).get()
        env.await { report.findViewById<TextView>(R.id.tv_hero_bmi_value)?.text?.isNotBlank() == true }
        env.clickText(report.binding.toolbar, "删除")
        env.click(env.dialog().window!!.decorView, R.id.btn_confirm)
        env.await { report.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(report).resultCode)
        assertEquals(1, env.server.rows("measurements").size)
        shadowOf(history).receiveResult(reportIntent, Activity.RESULT_OK, null)
        env.await { history.binding.rvHistory.childCount == 1 }
    }

    /** J65: device manage renames the scale (server and page) and unbinds it, which closes the measure page. */
    @Test
    fun deviceManageRenameAndUnbind() {
        val scale = StandInScale(MAC, broadcastOnly = true).apply { powerOn() }
        env.bindScale(scale, ScaleDeviceType.BROADCAST)
        Aster.build("/iot_scale/measure").navigate(env.app)
        val measure = env.open<ScaleMeasureActivity>()
        env.await { measure.binding.cardOtherSettings.rowSettingDevice.tvValue.text == "OKOK Scale" }
        measure.binding.cardOtherSettings.rowSettingDevice.root.performClick()
        val manageController = env.launchNext<ScaleDeviceManageActivity>()
        val manage = manageController.get()
        manage.binding.rowDeviceName.root.performClick()
        val rename = env.open<ScaleDeviceRenameActivity>()
        env.await { rename.binding.etDeviceName.text.toString() == "OKOK Scale" }
        rename.binding.etDeviceName.setText("卧室体脂秤")
        env.click(rename.binding.root, R.id.btn_save)
        env.await { rename.isFinishing }
        assertEquals("卧室体脂秤", env.server.rows("bindings").single().get("nickname").asString)
        manageController.pause().resume()
        env.await { manage.binding.rowDeviceName.tvValue.text == "卧室体脂秤" }
        manage.binding.rowDeviceHelp.root.performClick()
        assertEquals(BrivelixWebActivity::class.java.name, env.nextStarted().component?.className)
        manage.binding.rowUnbindDevice.root.performClick()
        env.click(env.dialog().window!!.decorView, R.id.btn_unbind)
        env.await { manage.isFinishing && measure.isFinishing }
        assertTrue(env.server.rows("bindings").isEmpty())
        assertEquals("已解除绑定", env.toast())
    }

    /** The profile link opens the editor (no bind in progress): the saved profile goes to the member record. */
    @Test
    fun profileLinkEditsTheMember() {
        env.bindScale(StandInScale(MAC, broadcastOnly = true), ScaleDeviceType.BROADCAST)
        env.capability<OpsRouter>().dispatch(env.app, OpsRouteRequest(url = "ydj://smart-hardware/scale/profile"))
        val profile = env.open<ScaleUserProfileActivity>()
        assertEquals("个人信息", profile.binding.toolbar.title)
        env.click(profile.binding.root, R.id.btn_female)
        env.click(profile.binding.root, R.id.btn_save)
        env.await { profile.isFinishing }
        assertEquals("保存成功", env.toast())
        assertEquals(2, env.server.rows("members").single().get("gender").asInt)
    }

    private companion object {
        const val MAC = "C8:47:8C:12:34:56"
    }
}
