/*
 * Checks the scale's rules below the UI: parsing adverts and frames, turning encoded impedance
 * into body composition, the barefoot guide, HMAC signing of telemetry requests, report labels
 * from the indicator config, and the measurement outbox's retries. Parsing and calculation tests
 * call static code directly. Tests that need the server or database open an IotTestEnv with use,
 * so it closes when the test ends.
 */
package com.brivelix.iot

import android.bluetooth.le.ScanRecord
import com.brivelix.iot.api.IotDeviceBind
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.iot.scale.impl.data.ScaleMeasurementRepository
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType
import com.brivelix.iot.scale.impl.model.domain.ScaleMeasurementUploadParams
import com.brivelix.stubscale.StandInScale
import com.brivelix.iot.impl.data.local.IotSecretKeyStore
import com.brivelix.iot.impl.interceptor.IotTelemetrySignInterceptorImpl
import com.brivelix.iot.scale.impl.algorithm.ScaleBodyCompositionCalculator
import com.brivelix.iot.scale.impl.data.ScaleReportRepository
import com.brivelix.iot.scale.impl.measurement.ScaleMeasurementPolicy
import com.brivelix.iot.scale.impl.model.domain.OkokAdvertisementType
import com.brivelix.iot.scale.impl.model.domain.WeightUnit
import com.brivelix.iot.scale.impl.protocol.OkokAdvertisementParser
import com.brivelix.iot.scale.impl.protocol.OkokFrameParser
import com.brivelix.iot.scale.impl.protocol.WeightValueConverter
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportBuilder
import com.brivelix.iot.scale.impl.report.ScaleMeasureReportInputMapper
import com.brivelix.iot.scale.impl.report.ScaleReportLabel
import com.brivelix.iot.scale.impl.report.ScaleReportMetricKey
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IotScaleRulesTest {
    /**
     * Splits on single spaces and parses each token as base 16, truncated to a byte, so tokens
     * above 7F become negative bytes.
     */
    private fun hex(s: String) = s.split(' ').map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun advertAndFrameParsing() {
        // The !! fails the test if the advert is not recognised at all.
        val advert = OkokAdvertisementParser.parse(ScanRecord.parseFromBytes(hex("0C FF FF F0 C0 00 02 BC 00 00 10 B8 01")))!!
        assertEquals(OkokAdvertisementType.BROADCAST_ONLY, advert.type)
        assertEquals(4280, advert.impedanceRaw)
        assertEquals(70.0 to WeightUnit.KG, WeightValueConverter.decodeBroadcastOnlyWeight(advert.weightRaw, advert.flags))
        // The second argument is the characteristic name passed to the frame parser.
        val frame = OkokFrameParser.parse(hex("C0 01 00 00 00 00 58 1B B8 10"), "fff1")!!
        assertTrue(frame.isLocked)
        assertEquals(70.0, frame.weightKg, 1e-9)
        assertEquals(4280, frame.impedanceRaw)
        // flags 0x0C: divisor level 2 (÷10), unit jin: 1400 → 140.0 jin = 70 kg
        assertEquals(WeightUnit.JIN, OkokFrameParser.parse(hex("C0 0C 00 00 00 00 78 05"), "fff1")!!.displayUnit)
        assertNull(OkokFrameParser.parse(hex("C1 01 00 00 00 00 58 1B"), "fff1"))
        // one signal (the name) is not a scale; the name with the FFF0 service is, as a connectable one
        val named = hex("05 09 4F 4B 4F 4B")
        assertNull(OkokAdvertisementParser.recognizeForScan(ScanRecord.parseFromBytes(named), "OKOK"))
        val withService = OkokAdvertisementParser.recognizeForScan(ScanRecord.parseFromBytes(named + hex("03 03 F0 FF")), "OKOK")
        assertEquals(OkokAdvertisementType.CONNECTED, withService?.type)
    }

    @Test
    fun impedanceEncodingFeedsTheEngine() {
        // 6·R + 1000 + 4·W: 500 Ω at 70 kg is sent as 4280
        val measured = ScaleBodyCompositionCalculator.calculate(70.0, 4280, genderMale = true, age = 35, heightCm = 175)
        assertFalse(measured.weightOnly)
        assertEquals(500.0, measured.resistanceOhm!!, 1.0)
        assertTrue(measured.bodyFatPercent!! in 5.0..40.0)
        // A raw value of 20 000 still gives a result, flagged impedanceEstimated.
        assertTrue(ScaleBodyCompositionCalculator.calculate(70.0, 20_000, true, 35, 175).impedanceEstimated)
        // Raw impedance 0 gives a weight-only result; BMI is 70 / 1.75² = 22.857, checked as
        // 22.86.
        val weightOnly = ScaleBodyCompositionCalculator.calculate(70.0, 0, true, 35, 175)
        assertTrue(weightOnly.weightOnly)
        assertEquals(22.86, weightOnly.bmi!!, 0.01)
    }

    /** A reading below a person's resistance (100 Ω at 70 kg, sent as 1880) gets the barefoot guide, 500 Ω does not. */
    @Test
    fun implausibleImpedanceShowsTheGuide() {
        // By the same formula, 6·100 + 1000 + 4·70 = 1880 for 100 Ω and 4280 for 500 Ω.
        assertTrue(ScaleMeasurementPolicy.shouldShowImpedanceGuide(StandInScale.encodeImpedance(100, 70.0)))
        assertFalse(ScaleMeasurementPolicy.shouldShowImpedanceGuide(StandInScale.encodeImpedance(500, 70.0)))
    }

    @Test
    fun telemetrySigning() {
        val key = "0123456789abcdef".repeat(4)
        // The key is saved before the client is used, so the first two requests are signed.
        IotSecretKeyStore.save(key)
        // Application interceptors run in the order added, so seen holds the request after
        // signing.
        var seen: Request? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(IotTelemetrySignInterceptorImpl())
            .addInterceptor { chain ->
                seen = chain.request()
                // This interceptor answers with a 200 itself, so no request leaves the test.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("{}".toResponseBody()).build()
            }.build()
        // Lowercase hex HMAC-SHA256 over the text, keyed with the key string's bytes, to compare
        // with the header.
        fun hmac(text: String) = Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
            doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
        }
        val body = """{"messageId":"m1"}"""
        client.newCall(Request.Builder().url("http://iot.test/api/v1/iot/telemetry/report").post(body.toRequestBody("application/json".toMediaType())).build()).execute()
        // For a request with a body, the signed text is the body followed by the request's own
        // X-Iot-Timestamp header.
        assertEquals(hmac(body + seen!!.header("X-Iot-Timestamp")), seen!!.header("X-Iot-Sign"))
        // bodyless: method, path, the decoded query sorted by name, timestamp
        client.newCall(Request.Builder().url("http://iot.test/p?b=2&a=x%20y").build()).execute()
        // The query b=2&a=x%20y is decoded and sorted by name to a=x y&b=2, then joined with the
        // method and path by newlines.
        assertEquals(hmac("GET\n/p\na=x y&b=2\n" + seen!!.header("X-Iot-Timestamp")), seen!!.header("X-Iot-Sign"))
        IotSecretKeyStore.clear()
        client.newCall(Request.Builder().url("http://iot.test/p").build()).execute()
        // With the key cleared, the request goes out without any X-Iot-Sign header.
        assertNull(seen!!.header("X-Iot-Sign"))
    }

    @Test
    fun reportLabelsFollowTheIndicatorConfig() = IotTestEnv().use {
        // 95 kg at 175 cm is a BMI of 95 / 1.75² ≈ 31.0, which the config places at OBESE.
        val composition = ScaleBodyCompositionCalculator.calculate(95.0, 4000, genderMale = true, age = 35, heightCm = 175)
        val input = ScaleMeasureReportInputMapper.fromComposition(composition, genderMale = true, age = 35, heightCm = 175)
        // The thresholds come from the environment's server for the same gender, age and weight.
        val config = runBlocking { ScaleReportRepository().loadThresholdConfig(genderMale = true, age = 35, weightKg = 95.0) }
        val report = ScaleMeasureReportBuilder.build(input, config)
        assertEquals(ScaleReportLabel.OBESE, report.bmiLabel)
        assertEquals(ScaleReportLabel.HIGH, report.bodyFatLabel)
        assertEquals("偏高", report.metrics.first { it.metricKey == ScaleReportMetricKey.BODY_FAT }.labelText)
    }

    /** The scale's measurement outbox: a measurement the server refuses stays queued, is retried after its back-off, and after five failures no more. */
    @Test
    fun outboxRetriesWithBackoff() = IotTestEnv().use { env -> runBlocking {
        val devices = env.capability<IotDeviceCapability>()
        // Binds a broadcast-only scale, whose device record the uploads below carry.
        val device = env.bindScale(StandInScale("C8:47:8C:12:34:56", broadcastOnly = true), ScaleDeviceType.BROADCAST)
        var now = System.currentTimeMillis()
        // The repository reads time only through this clock, so adding to now moves past back-off
        // delays without sleeping.
        val repository = ScaleMeasurementRepository(clock = { now })
        val composition = ScaleBodyCompositionCalculator.calculate(70.0, 4280, genderMale = true, age = 35, heightCm = 175)
        fun upload() = runBlocking {
            repository.completeMeasurementUpload(ScaleMeasurementUploadParams(composition, 4280, collectedAtMs = now, device = device))
        }
        // With the binding removed, the server refuses the measurement upload that follows.
        devices.unbindDevice(device.bindingId)
        assertFalse(upload().synced)
        val queued = env.outboxDao.listPending(10).single()
        assertEquals(1, queued.retryCount)
        // The telemetry part still succeeded; only the measurement is left queued, with one failed
        // attempt.
        assertTrue(queued.telemetrySynced)
        devices.bindDevice(IotDeviceBind(device.mac, "body_fat_scale_v1"))
        // Flushing at once sends nothing, since the first back-off has not passed even though the
        // binding is back.
        assertEquals(0, repository.flushPendingMeasurements())
        now += 2_000
        // 2 000 ms later the queued measurement is sent: one flushed, the outbox empty, one
        // measurement on the server.
        assertEquals(1, repository.flushPendingMeasurements())
        assertEquals(0, env.outboxDao.count())
        assertEquals(1, env.server.rows("measurements").size)

        devices.unbindDevice(devices.findBoundDevice("body_fat_scale_v1")!!.bindingId)
        upload()
        // Each of the four delays lets one more attempt run and fail, taking retryCount from 1 to
        // 5.
        listOf(2_000L, 5_000L, 15_000L, 60_000L).forEach { delay ->
            now += delay
            assertEquals(0, repository.flushPendingMeasurements())
        }
        assertEquals(5, env.outboxDao.listPending(10).single().retryCount)
        devices.bindDevice(IotDeviceBind(device.mac, "body_fat_scale_v1"))
        now += 3_600_000
        // Even an hour later and with a binding in place, the entry at five failures is not sent
        // again; the server still has one measurement.
        assertEquals(0, repository.flushPendingMeasurements())
        assertEquals(1, env.server.rows("measurements").size)
    } }
}
