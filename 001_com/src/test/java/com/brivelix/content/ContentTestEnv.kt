package com.brivelix.content

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.impl.session.CenterSessionManager
import com.brivelix.opsrouter.api.OpsRouteRequest
import com.brivelix.opsrouter.api.OpsRouter
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The auth test backend with a signed-in user (the stub server is the central host), and helpers that open the
 * content screens the way the app does: an ops-router link dispatched from a host screen to the area's route.
 */
class ContentTestEnv : AutoCloseable {
    val backend = AuthTestBackend()
    val server get() = backend.server

    init {
        System.setProperty("yuehome.API_HOST", server.baseUrl())
        backend.loginBySms("13800000002")
    }

    private val userId: Long get() = checkNotNull(CenterSessionManager.userId)

    /** Dispatches [url] through the ops router from a host screen and starts the screen that it opens. */
    fun <A : Activity> open(url: String, screen: Class<A>): ActivityController<A> {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertTrue(Aster.resolve(OpsRouter::class.java)!!.dispatch(host, OpsRouteRequest(url = url)))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup()
    }

    /** The signed-in user's rows of a server table ("history", "progress"). */
    fun rows(table: String): List<JsonObject> = server.rows(table).filter { it["userId"].asLong == userId }

    fun history(type: Int): List<Long> = rows("history").filter { it["type"].asInt == type }.map { it["contentId"].asLong }

    /** Saved progress in seconds of a feed video ("video") or course episode ("course"). */
    fun progress(kind: String, videoId: Long): Long? =
        rows("progress").firstOrNull { it["kind"].asString == kind && it["videoId"].asLong == videoId }?.get("progress")?.asLong

    /** Lets [millis] of app time pass on the main thread (playback clock, progress polls, delays). */
    fun play(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    fun await(condition: () -> Boolean) = backend.await(condition)

    override fun close() = backend.close()
}
