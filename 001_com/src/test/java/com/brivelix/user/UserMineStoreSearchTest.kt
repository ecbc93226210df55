package com.brivelix.user

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.user.impl.R
import com.brivelix.user.impl.ui.fragment.UserMineFragment
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** J22 search and bind a store from Mine. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserMineStoreSearchTest {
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
