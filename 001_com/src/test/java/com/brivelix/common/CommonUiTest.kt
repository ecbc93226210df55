/*
 * Robolectric tests that drive a minimal CommonActivity host and its CommonViewModel, then check
 * what appears: the loading dialog, message dialogs, toasts, the action dialog builder, stored
 * font scale and LocalStore spaces. Dialogs and toasts are shown through posts to the main looper,
 * so each check waits with awaitOnMain rather than reading the UI at once. Robolectric resets
 * application state between tests, so each test starts from default preferences.
 */
package com.brivelix.common

import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.architecture.ui.message.UiMessage
import com.brivelix.architecture.ui.message.UiMessageImportance
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.common.storage.LocalStore
import com.brivelix.common.ui.CommonActivity
import com.brivelix.common.ui.dialog.CommonActionDialog
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.common.ui.dialog.CommonMessageDialog
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.common.ui.font.CommonFontScaleManager.FontScale
import com.brivelix.common.viewmodel.CommonViewModel
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Common dialogs, toasts, the loading dialog, font scale and LocalStore spaces. */
@RunWith(RobolectricTestRunner::class)
class CommonUiTest {
    /**
     * A concrete subclass is needed because CommonActivity is generic over its view model; the
     * viewModels() delegate creates a plain CommonViewModel.
     */
    class HostActivity : CommonActivity<CommonViewModel>() {
        override val viewModel: CommonViewModel by viewModels()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun pendingWorkShowsLoadingAndMessagesShowAsDialogOrToast() {
        // setup() runs create, start and resume, so the activity is already observing the view
        // model before any event is sent.
        val viewModel = Robolectric.buildActivity(HostActivity::class.java).setup().get().viewModel

        viewModel.onBusinessStart()
        val loading = awaitOnMain { ShadowDialog.getLatestDialog() as? CommonLoadingDialog }
        assertTrue(loading.isShowing)
        viewModel.onBusinessCompletion()
        // awaitOnMain waits for a non-null value, so takeIf turns "still showing" (false) into
        // null and keeps polling until the dialog has closed.
        awaitOnMain { (!loading.isShowing).takeIf { it } }

        // A HIGH-importance ERROR message is expected to appear as a CommonMessageDialog, not as a
        // toast.
        viewModel.showUiMessage(UiMessage("保存失败", UiMessageImportance.HIGH, UiMessageTone.ERROR))
        val message = awaitOnMain { ShadowDialog.getLatestDialog() as? CommonMessageDialog }
        assertEquals("保存失败", message.findViewById<TextView>(R.id.common_message_dialog_content)!!.text.toString())
        message.findViewById<View>(R.id.common_message_dialog_button)!!.performClick()
        // The button's click listener dismisses the dialog at once, so no wait is needed before
        // this check.
        assertFalse(message.isShowing)

        // An error caused by an IOException is expected to appear as a toast carrying the
        // network-error text rather than as a dialog.
        viewModel.onBusinessError(ArchitectureBusiness.Error(IOException("timeout"), null, null))
        val toast = awaitOnMain { ShadowToast.getLatestToast() }
        assertEquals("网络错误", toast.view!!.findViewById<TextView>(R.id.common_toast_info_message).text.toString())
    }

    @Test
    fun actionDialogShowsOnlyTheGivenButtonsAndHandsClicksToTheListener() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        // Only content and a positive button are set, so the title and negative button are
        // expected to stay hidden.
        val dialog = CommonActionDialog.Builder(activity)
            .setContent("确认解绑设备？")
            .setPositiveButtonText("解绑")
            .setOnPositiveClickListener { d, _ -> clicks += "positive"; d.dismiss() }
            .build()
        dialog.show()

        assertEquals(View.GONE, dialog.findViewById<View>(R.id.common_action_dialog_negative)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.common_action_dialog_title)!!.visibility)
        dialog.findViewById<View>(R.id.common_action_dialog_positive)!!.performClick()
        assertEquals(listOf("positive"), clicks)
        // The dialog closes only because the listener itself calls dismiss.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fontScaleIsStoredAndAppliedToScaledContexts() {
        // Nothing is stored yet, so the reader falls back to NORMAL.
        assertEquals(FontScale.NORMAL, CommonFontScaleManager.currentFontScale(app))

        CommonFontScaleManager.setFontScale(app, FontScale.LARGE)

        // LARGE corresponds to a font scale of 1.2 in the configuration of the scaled context.
        assertEquals(1.2f, CommonFontScaleManager.createScaledContext(app).resources.configuration.fontScale)
        // Writes a name that matches no FontScale straight into the preferences file, under the
        // key the manager reads; commit makes it synchronous, and the read then falls back to
        // NORMAL.
        app.getSharedPreferences("common_font_scale", 0).edit().putString("font_scale", "HUGE").commit()
        assertEquals(FontScale.NORMAL, CommonFontScaleManager.currentFontScale(app))
    }

    @Test
    fun localStoreSpacesKeepTypedValuesApart() = runBlocking {
        LocalStore.initialize(app)
        // clear() returns the space it cleared, so each test starts from empty spaces.
        val a = LocalStore.space("test.space_a").clear()
        val b = LocalStore.space("test.space_b").clear()

        a.writeString("k", "v").writeInt("n", 7)
        assertEquals("v", a.readString("k"))
        assertNull(b.readString("k"))
        // The key "n" was written as an Int, so reading it as a Long gives null: each type keeps
        // its own values.
        assertNull(a.readLong("n"))
        assertEquals(7, a.readInt("n", 0))

        // Writing null removes the key, as the containsString check below shows.
        a.writeString("k", null)
        assertFalse(a.containsString("k"))
        // A name containing a space is rejected by throwing, which runCatching records as a
        // failure.
        assertTrue(runCatching { LocalStore.space("bad name") }.isFailure)
    }
}
