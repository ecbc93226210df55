package com.brivelix.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.scan.ScanActivity
import com.brivelix.common.scan.ScanCameraActivity
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.user.impl.R
import com.brivelix.user.impl.ui.fragment.UserMineFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** J21 scan a QR from Mine (tenant codes, business codes) and J22 search and bind a store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserMineScanTest {
    private var env: UserTestEnv? = null

    @After
    fun tearDown() {
        env?.close()
    }

    private fun open(mobile: String = "13800000001"): Pair<Activity, UserMineFragment> {
        val env = UserTestEnv(mobile).also { env = it }
        return env.openMine().also { (_, mine) -> env.await { mine.text(R.id.mine_live_store).isNotBlank() } }
    }

    private fun UserMineFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun UserMineFragment.dialog(tag: String) = childFragmentManager.findFragmentByTag(tag) as? DialogFragment

    private fun tenantCode(tenantId: String, storeId: Long): String {
        val gateway = env!!.server.baseUrl() + "/gw/$tenantId"
        val extra = """{"tenantId":"$tenantId","host":"$gateway","tenantName":"%E6%82%A6%E5%AE%B6","tenantLogo":""}"""
        val encoded = Base64.encodeToString(extra.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE)
        return "https://app.example/invite?tenantid=$tenantId&userId=$storeId&extra=$encoded"
    }

    @Test
    fun aScannedImageOfTheCurrentTenantsCodeBindsThatStore() {
        val (activity, mine) = open()
        val matrix = QRCodeWriter().encode(tenantCode("1", 12), BarcodeFormat.QR_CODE, 400, 400)
        val qr = Bitmap.createBitmap(IntArray(400 * 400) { if (matrix[it % 400, it / 400]) Color.BLACK else Color.WHITE }, 400, 400, Bitmap.Config.ARGB_8888)
        val png = ByteArrayOutputStream().also { qr.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val image = Uri.parse("content://test.images/store-12.png")
        shadowOf(activity.contentResolver).registerInputStream(image, ByteArrayInputStream(png))
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)

        mine.requireView().findViewById<View>(R.id.mine_scan).performClick()
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val cameraIntent = shadowOf(scan).nextStartedActivityForResult.intent
        val camera = Robolectric.buildActivity(ScanCameraActivity::class.java, cameraIntent).setup().get()
        camera.findViewById<View>(com.brivelix.common.R.id.common_scan_album).performClick()
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        env!!.await { camera.isFinishing }
        shadowOf(scan).receiveResult(cameraIntent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)

        env!!.await { mine.text(R.id.mine_live_store) == "东区滨江店 (ID: 12)" }
    }

    @Test
    fun anotherTenantsCodeSwitchesToThatTenantAfterConfirming() {
        val (_, mine) = open()

        mine.viewModel.handleScanContent(tenantCode("2", 21))
        env!!.await { mine.dialog("user_mine_scan_switch_tenant_confirm")?.view != null }
        mine.dialog("user_mine_scan_switch_tenant_confirm")!!.requireView().findViewById<View>(R.id.user_scan_switch_confirm).performClick()

        env!!.await { mine.text(R.id.mine_live_store) == "西区中心店 (ID: 21)" }
        assertEquals("2", Aster.resolve(TenantCapability::class.java)!!.currentTenant()?.readTenantId())
    }

    @Test
    fun aBusinessCodeOpensItsTenantPageOnlyForStoreStaff() {
        val (memberActivity, member) = open()
        member.viewModel.handleScanContent("""{"type":5,"dataInfo":"1002"}""")
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(memberActivity).peekNextStartedActivity())
        env!!.close()

        val (activity, manager) = open("13800000002")
        env!!.await { manager.viewModel.uiState.value.storeService.visible }
        manager.viewModel.handleScanContent("""{"type":5,"dataInfo":"1002"}""")

        env!!.await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("/pages/mine/liveStatistics?userId=1002", shadowOf(activity).nextStartedActivity.getStringExtra("web_url"))
    }

    @Test
    fun aStoreFoundBySearchIsBoundAfterConfirming() {
        val (_, mine) = open()
        mine.requireView().findViewById<View>(R.id.mine_live_search_store).performClick()
        env!!.await { mine.dialog("user_mine_store_search_bind")?.view != null }
        val search = mine.dialog("user_mine_store_search_bind")!!.requireView()

        search.findViewById<EditText>(R.id.user_store_search_input).setText("滨江")
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        val list = search.findViewById<RecyclerView>(R.id.user_store_search_list)
        env!!.await { list.adapter?.itemCount == 1 && list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.user_store_choose).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.brivelix.common.R.id.common_action_dialog_positive).performClick()

        env!!.await { mine.text(R.id.mine_live_store) == "东区滨江店 (ID: 12)" }
    }
}
