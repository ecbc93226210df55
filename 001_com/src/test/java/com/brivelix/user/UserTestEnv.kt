package com.brivelix.user

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.brivelix.auth.AuthTestBackend
import com.brivelix.auth.api.network.interceptor.CentralAuthInterceptor
import com.brivelix.auth.api.network.interceptor.TenantAuthInterceptor
import com.brivelix.common.network.interceptor.routing.CentralBaseUrlInterceptor
import com.brivelix.common.network.interceptor.routing.TenantBaseUrlInterceptor
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.ui.fragment.UserMineFragment
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The auth/tenant test backend with a signed-in user, plus what the Mine tests need on top of it. */
class UserTestEnv(mobile: String = "13800000001", tenantId: String = "1") : AutoCloseable {
    val backend = AuthTestBackend()
    val server get() = backend.server

    init {
        UserInfoManager.clear()
        backend.loginBySms(mobile, tenantId)
    }

    /** Writes to the backend as the signed-in user would through other pages (history, favourites, bookings). */
    interface Seed {
        @POST("{path}")
        suspend fun post(@Path("path", encoded = true) path: String, @Body body: JsonObject): JsonObject
    }

    fun seed(path: String, vararg fields: Pair<String, Any>, tenant: Boolean = false) = runBlocking {
        val body = JsonObject().apply {
            fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
        }
        val retrofit = if (tenant) {
            backend.retrofit(TenantBaseUrlInterceptor::class, TenantAuthInterceptor::class)
        } else {
            backend.retrofit(CentralBaseUrlInterceptor::class, CentralAuthInterceptor::class)
        }
        retrofit.create(Seed::class.java).post(path.removePrefix("/"), body)
    }

    /** The Mine tab as MainActivity hosts it: a UserMineFragment in an activity's content. */
    fun openMine(): Pair<AppCompatActivity, UserMineFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { opened += it }.get()
        val fragment = UserMineFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    /** Waits up to 60 s for the area's own background work, running the main looper meanwhile. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun <T : View> View.find(id: Int): T = findViewById(id)

    private val opened = mutableListOf<ActivityController<*>>()

    /** Starts an activity of the area the way its caller's intent does, and closes it with the test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(backend.app, type)): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    override fun close() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        ShadowLooper.idleMainLooper()
        runCatching { backend.close() }.onFailure { backend.db.close() }
    }
}
