/*
 * Exercises IotDeviceCapability against IotTestEnv's server: the devices floor and the screens its
 * entries open, the multi-bind check, binding with its reward, renaming, unbinding, and signed
 * telemetry that recovers after its key is revoked. Each test gets its own environment, closed
 * after the test. Results are checked both through the capability and through rows the server
 * stored.
 */
package com.brivelix.iot

import com.brivelix.iot.api.IotDeviceBind
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.api.IotDeviceCapability.DeviceBindingState
import com.brivelix.iot.api.IotDeviceMultiBindCheck
import com.brivelix.iot.api.IotDeviceSettings
import com.brivelix.iot.api.IotTelemetrySecurityCapability
import com.brivelix.iot.scale.impl.data.remote.IotScaleRemoteDataSource
import com.brivelix.iot.scale.impl.model.transmit.req.IotTelemetryReportReq
import com.brivelix.iot.scale.impl.ui.activity.ScaleConnectPrepActivity
import com.brivelix.iot.scale.impl.ui.activity.ScaleMeasureActivity
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IotDeviceTest {
    /**
     * JUnit 4 builds a new test instance for every test method, so each test gets a fresh
     * environment.
     */
    private val env = IotTestEnv()
    /**
     * The type argument comes from the declared type, IotDeviceCapability.
     */
    private val devices: IotDeviceCapability = env.capability()

    @After
    fun tearDown() = env.close()

    /** The devices floor, the entry it opens, bind, rename and unbind, and the multi-user check. */
    @Test
    fun devicesFloorBindRenameUnbind() = runBlocking {
        val floor = devices.loadMyDevicesFloor()
        assertEquals("我的设备", floor.title)
        // Destructuring needs at least two floor items: the first is the scale, the second the
        // pressure entry.
        val (scale, pressure) = floor.items
        assertEquals(DeviceBindingState.UNBOUND, scale.bindingState)
        assertFalse(pressure.clickable)
        // A non-clickable item is not opened, and openDeviceEntry reports false.
        assertFalse(devices.openDeviceEntry(env.app, pressure))
        assertTrue(devices.openDeviceEntry(env.app, scale))
        // An unbound scale opens connect prep; once bound, the same call opens the measure page
        // instead.
        assertEquals(ScaleConnectPrepActivity::class.java.name, env.nextStarted().component?.className)

        val mac = "C8:47:8C:00:00:01"
        // The check is made before the bind, while no binding exists for this MAC.
        assertTrue(devices.checkMultiBind(IotDeviceMultiBindCheck("body_fat_scale_v1", macAddress = mac)).allowBind)
        val bound = devices.bindDevice(IotDeviceBind(mac, "body_fat_scale_v1"))
        // The reward of 100 coins is the value returned by the bind call.
        assertEquals(100, bound.rewardCoins)
        assertFalse(devices.isMultiUserEnabled("body_fat_scale_v1"))
        val floorBound = devices.loadMyDevicesFloor().items.first()
        assertEquals(DeviceBindingState.BOUND, floorBound.bindingState)
        assertTrue(devices.openDeviceEntry(env.app, floorBound))
        assertEquals(ScaleMeasureActivity::class.java.name, env.nextStarted().component?.className)

        assertTrue(devices.updateDeviceSettings(IotDeviceSettings(bound.deviceId, nickname = "客厅的秤")))
        // After the rename the server holds one binding row, with the new nickname.
        assertEquals("客厅的秤", env.server.rows("bindings").single().get("nickname").asString)
        assertTrue(devices.unbindDevice(bound.bindingId))
        assertEquals(null, devices.findBoundDevice("body_fat_scale_v1"))
        // Unbinding removes the server row as well as the capability's record.
        assertTrue(env.server.rows("bindings").isEmpty())
    }

    /** The per-user telemetry key signs the report; a revoked key is dropped, fetched again and the report resent. */
    @Test
    fun telemetryKeyAndSigning() = runBlocking {
        val mac = "C8:47:8C:00:00:02"
        devices.bindDevice(IotDeviceBind(mac, "body_fat_scale_v1"))
        // The key must be exactly 64 lowercase hex characters.
        val key = env.capability<IotTelemetrySecurityCapability>().ensureSecretKey()
        assertTrue(key.matches(Regex("[0-9a-f]{64}")))
        val report = IotTelemetryReportReq(
            messageId = "m1", productId = "body_fat_scale_v1", timestamp = System.currentTimeMillis(),
            type = "TELEMETRY", parsed = JsonObject().apply { addProperty("weight", 70.0) }, mac = mac,
        )
        val dataSource = IotScaleRemoteDataSource()
        // Code 0 is the success result for the first, signed report.
        assertEquals(0, dataSource.reportTelemetry(report).code)

        env.server.revokeIotKeys()
        // After revocation the data source must still end with code 0, having fetched a new key
        // and sent the report again.
        val resent = dataSource.reportTelemetry(report.copy(messageId = "m2"))
        assertEquals(0, resent.code)
        // The server's telemetry rows hold each message exactly once, in order: the revoked
        // attempt left no extra m2 row.
        assertEquals(listOf("m1", "m2"), env.server.rows("telemetry").map { it.get("messageId").asString })
        // ensureSecretKey now returns a different key from the one fetched at the start.
        assertFalse(key == env.capability<IotTelemetrySecurityCapability>().ensureSecretKey())
    }
}
