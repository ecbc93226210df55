package com.brivelix.web

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.brivelix.stubserver.StubServer
import com.brivelix.web.ui.activity.BrivelixWebActivity
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** J68: saveFile, getDownloadStatus, openFile and saveImage answer a page's calls. */
@RunWith(RobolectricTestRunner::class)
class WebFileBridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun filesAreDownloadedReportedOpenedAndImagesSaved() {
        // One external storage, as on a device: the public Downloads folder lies under it.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath()
        )
        BrivelixWebActivity.enter(app, "https://h5.example/files.html")
        val page = WebTestPage.openStarted()
        val url = "https://files.example/docs/report.pdf"

        val record = page.call("bs.saveFile", JSONObject().put("url", url)).getJSONObject("data")
        assertEquals("report.pdf", record.getString("fileName"))
        assertEquals("queued", record.getString("status"))
        assertEquals(app.getString(R.string.web_download_started), ShadowToast.getTextOfLatestToast())
        // A second save of the same name gets its own file.
        val sameName = JSONObject().put("url", "https://files.example/v2/report.pdf")
        assertEquals("report (1).pdf", page.call("bs.saveFile", sameName).getJSONObject("data").getString("fileName"))
        assertEquals(0, page.call("bs.getDownloadStatus", JSONArray().put(url)).getJSONArray("data").length())

        // The download manager finishes the first download.
        val downloads = app.getSystemService(DownloadManager::class.java)
        val request = downloads.let { shadowOf(it).getRequest(record.getLong("downloadId")) }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        File(Uri.parse(record.getString("localUri")).path!!).apply { parentFile!!.mkdirs() }.writeText("%PDF-1.4")

        assertEquals(url, page.call("bs.getDownloadStatus", JSONObject().put("url", url)).getJSONArray("data").getString(0))
        assertTrue(page.call("bs.openFile", JSONObject().put("url", url)).getBoolean("data"))
        val chooser = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.brivelix.yuehome.web.fileprovider", view.data!!.authority)
        assertEquals("application/pdf", view.type)

        val server = StubServer.start(0)
        try {
            page.call("bs.saveImage", JSONObject().put("type", "URL").put("image", server.baseUrl() + "/img/poster.png"), callback = "onSaved")
            assertTrue(page.awaitCallback("onSaved").getBoolean("data"))
        } finally {
            server.stop()
        }
        val saved = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("image/png", saved.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
    }
}
