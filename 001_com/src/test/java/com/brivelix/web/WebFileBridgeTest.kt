/*
 * Checks the file bridge calls end to end. The app is started to its home screen, a web_detail
 * page is opened, and each bs.* call is issued as a js: step. reply then cuts each answer out of
 * the driver's printout. Files and images come from YueStubBackend's server, so the tests can
 * compare saved names and bytes against what that server serves. app is created inside each test
 * and closed in tearDown only if it was set, so a failure before startToHome does not raise a
 * second error there.
 */
package com.brivelix.web

import android.net.Uri
import android.provider.MediaStore
import com.brivelix.yuehome.host.YueAppDriver
import com.brivelix.yuehome.host.YueProcess
import com.brivelix.yuehome.host.YueStubBackend
import java.io.File
import java.net.URL
import java.util.Base64
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** From the app's start: saveFile, getDownloadStatus, openFile and saveImage answer a page's calls. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WebFileBridgeTest {
    private lateinit var app: YueAppDriver

    @After
    fun tearDown() {
        if (::app.isInitialized) app.close()
    }

    @Test
    fun filesAreDownloadedReportedOpenedAndImagesSaved() {
        app = YueProcess.startToHome()
        val server = YueStubBackend.server.baseUrl()
        app.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Ffiles.html")

        // The {server} placeholder is filled in by the driver. The test reads the same base into
        // server for its own expectations.
        app.step("""js:bs.saveFile={"url":"{server}/download/report.pdf"}""")
        val saved = app.describe("saved")
        val record = JSONObject(reply(saved, "bs.saveFile")).getJSONObject("data")
        assertEquals("report.pdf", record.getString("fileName"))
        // The toast and the completed-download notification appear in the same printout as the
        // call's reply.
        assertTrue(saved, "toast: 开始下载" in saved)
        // The phone's download manager fetched it from the server.
        assertTrue(saved, "notification: report.pdf: 下载完成" in saved)
        // localUri is a file URI, so its path is read directly to check the content the server
        // sent.
        assertTrue(File(Uri.parse(record.getString("localUri")).path!!).readText().startsWith("yuehome stand-in file report.pdf"))
        // A second save of the same name gets its own file.
        app.step("""js:bs.saveFile={"url":"{server}/download/v2/report.pdf"}""")
        // The second URL ends in the same file name. The saved name therefore gets a " (1)" suffix
        // before the extension instead of replacing report.pdf.
        assertEquals("report (1).pdf", JSONObject(reply(app.describe("again"), "bs.saveFile")).getJSONObject("data").getString("fileName"))

        app.step("""js:bs.getDownloadStatus=["{server}/download/report.pdf"]""")
        // getDownloadStatus takes an array of URLs and answers with an array whose first entry is
        // the downloaded URL.
        assertEquals("$server/download/report.pdf", JSONObject(reply(app.describe("status"), "bs.getDownloadStatus")).getJSONArray("data").getString(0))
        app.step("""js:bs.openFile={"url":"{server}/download/report.pdf"}""")
        val opened = app.describe("open")
        assertTrue(opened, JSONObject(reply(opened, "bs.openFile")).getBoolean("data"))
        // openFile replies true and hands the file to other apps through a chooser intent.
        assertTrue(opened, "outside the app: android.intent.action.CHOOSER" in opened)

        // A saved picture is in the album: the photo picker lists it (newest first) and hands it back.
        app.step("""js:bs.saveImage={"type":"URL","image":"{server}/img/poster.png"}""")
        // saveImage answers through its callback, so the driver is given a second before the
        // callback line is read.
        app.wait(1.0)
        assertTrue(JSONObject(reply(app.describe("image"), "bs.saveImage callback")).getBoolean("data"))
        app.step("""js:bs.selectMedia={"chooseMode":1,"mode":2,"maxSelectNum":20,"compress":false}""")
        app.step("grant")
        // The picker printout is expected to list four pictures, counted by their [ivPicture]
        // marker.
        assertEquals(4, Regex("\\[ivPicture]").findAll(app.describe("picker")).count())
        app.step("tap:btnCheck")
        app.step("tap:ps_complete_select")
        val picked = JSONObject(reply(app.describe("picked"), "bs.selectMedia callback")).getJSONArray("data").getString(0)
        // The first picked item must equal the Base64 of the poster bytes the server serves.
        assertEquals(Base64.getEncoder().encodeToString(URL("$server/img/poster.png").readBytes()), picked)
    }

    @Test
    fun aPngDataUriWithAnUpperCaseSchemeIsSavedAsAPng() {
        app = YueProcess.startToHome()
        val png = Base64.getEncoder().encodeToString(URL("${YueStubBackend.server.baseUrl()}/img/poster.png").readBytes())
        app.step("open:/app/web_detail?url=https%3A%2F%2Fh5.example%2Ffiles.html")
        // The data URI's scheme is upper case, yet the saved entry must still be a PNG.
        app.step("""js:bs.saveImage={"type":"BASE64","image":"DATA:image/png;base64,$png"}""")
        app.wait(1.0)
        assertTrue(JSONObject(reply(app.describe("image"), "bs.saveImage callback")).getBoolean("data"))
        val columns = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE)
        // Sorting by _ID descending puts the most recently inserted image first, so moveToFirst
        // lands on the one just saved.
        RuntimeEnvironment.getApplication().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "${MediaStore.MediaColumns._ID} DESC",
        )!!.use { saved ->
            assertTrue(saved.moveToFirst())
            assertTrue(saved.getString(0), saved.getString(0).endsWith(".png"))
            assertEquals("image/png", saved.getString(1))
        }
    }

    /**
     * Returns the text after "js <call>: " on the single line that starts with it. Passing
     * "bs.saveImage callback" picks the callback line rather than the immediate reply.
     */
    private fun reply(printout: String, call: String) =
        printout.lines().single { it.startsWith("js $call: ") }.substringAfter("$call: ")
}
