/*
 * Shows the signed-in user's profile and runs the WeChat bind and sync flows. Each resume loads a
 * cached overview and then a remote one from the repository, and renderProfile fills the rows. A
 * WeChat action records a PendingWechatRequest with a random state, and authResults are collected
 * and matched against that state. A matched result is consumed only while resumed, its code is
 * submitted, and the profile is patched locally or reloaded. The fields pendingWechatRequest,
 * pendingWechatResult and submittingWechatCode together gate both WeChat actions, so only one
 * operation runs at a time.
 */
package com.brivelix.user.impl.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.common.config.AppProduct
import com.brivelix.common.function.loadAvatar
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.common.ui.toast.CommonToast
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineProfileBinding
import com.brivelix.user.impl.model.domain.UserMineOverview
import com.brivelix.user.impl.model.domain.UserMineProfile
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import kotlinx.coroutines.launch
import java.util.UUID

class UserMineProfileActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineProfileBinding

    private val repository = UserMineRemoteRepository()

    /**
     * Stays null until the first renderProfile. While it is null, updateWechatActionsEnabled keeps
     * both WeChat actions disabled.
     */
    private var currentProfile: UserMineProfile? = null
    /**
     * Set when an auth request is launched and cleared on launch failure or when a result is
     * consumed. Any non-null value counts as an operation in progress.
     */
    private var pendingWechatRequest: PendingWechatRequest? = null
    /**
     * Holds a matched auth result until the screen is resumed and can act on it.
     */
    private var pendingWechatResult: CommonWechat.AuthResult? = null
    private var submittingWechatCode: Boolean = false
    /**
     * Set only by requestWechatAuth, so the resume after returning from WeChat skips the profile
     * reload.
     */
    private var skipNextResumeProfileRefresh: Boolean = false
    private var loadingDialog: CommonLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)

        // Both branches produce the same binding class, so the neighborhood layout must contain
        // every view id this binding expects.
        binding = if (AppProduct.isNeighborhood(this)) {
            ActivityUserMineProfileBinding.bind(
                layoutInflater.inflate(R.layout.user_neighborhood_profile, null)
            )
        } else {
            ActivityUserMineProfileBinding.inflate(layoutInflater)
        }
        setContentView(binding.root)

        // The neighborhood rows are restyled after setContentView and before any data is rendered
        // into them.
        if (AppProduct.isNeighborhood(this)) {
            configureNeighborhoodProfile()
        }
        bindActions()
        collectWechatAuthResults()
    }

    /**
     * The profile reloads on every resume except the one flagged by requestWechatAuth. A result
     * that arrived while the screen was paused is consumed here.
     */
    override fun onResume() {
        super.onResume()
        if (skipNextResumeProfileRefresh) {
            skipNextResumeProfileRefresh = false
        } else {
            loadProfile()
        }
        consumePendingWechatResult()
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    /**
     * Turns each info row into a vertical card with the label above the value. Pixel sizes are dp
     * times density; at density 2.0 the minimum height is 152 px and the padding is 32/26/32/26
     * px.
     */
    private fun configureNeighborhoodProfile() {
        val rows = listOf(
            binding.userProfileAppIdRow.root,
            binding.userProfileMobileRow.root,
            binding.userProfileWechatRow.root,
            binding.userProfileLiveRoomRow.root,
            binding.userProfileRoleRow.root,
            binding.userProfileMemberRow.root
        )
        val density = resources.displayMetrics.density
        rows.forEach { row ->
            row.orientation = LinearLayout.VERTICAL
            row.minimumHeight = (76 * density).toInt()
            row.setPadding(
                (16 * density).toInt(),
                (13 * density).toInt(),
                (16 * density).toInt(),
                (13 * density).toInt()
            )
            row.setBackgroundResource(R.drawable.user_neighborhood_service_card)
            // Index 0 is the label (16sp, primary color). Index 1 is the value, which gets an 8dp
            // top margin, 12sp text and the secondary color.
            listOf(R.id.user_info_label, R.id.user_info_value).forEachIndexed { index, id ->
                row.findViewById<TextView>(id).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        if (index == 1) topMargin = (8 * density).toInt()
                    }
                    setPadding(0, 0, 0, 0)
                    gravity = Gravity.START
                    textSize = if (index == 0) 16f else 12f
                    setTextColor(
                        getColor(
                            if (index == 0) R.color.user_neighborhood_text else R.color.user_neighborhood_secondary
                        )
                    )
                }
            }
        }
    }

    private fun bindActions() {
        binding.userProfileBack.setOnClickListener { finish() }
        binding.userProfileWechatRow.root.setOnClickListener {
            if (isWechatOperationInProgress()) return@setOnClickListener
            val profile = currentProfile
            // A null profile would fall through to binding, though the row is disabled until a
            // profile is rendered.
            if (profile?.wechatBound == true) {
                CommonToast.show(this, R.string.user_mine_profile_wechat_bound)
            } else {
                requestWechatAuth(WechatScene.BIND)
            }
        }
        binding.userProfileSyncWechatInfo.setOnClickListener {
            if (isWechatOperationInProgress()) return@setOnClickListener
            requestWechatAuth(WechatScene.SYNC)
        }
        // currentProfile is still null here, so this call starts both WeChat actions disabled.
        updateWechatActionsEnabled()
    }

    private fun loadProfile() {
        binding.userProfileLoading.visibility = View.VISIBLE
        // The cached render runs inside runCatching, so an exception while restoring the cache
        // also shows the failure toast and skips the remote load.
        lifecycleScope.launch {
            runCatching {
                renderCachedProfileIfAvailable()
                repository.loadOverview(false)
            }
                .onSuccess { overview ->
                    binding.userProfileLoading.visibility = View.GONE
                    renderProfile(overview)
                }
                .onFailure {
                    binding.userProfileLoading.visibility = View.GONE
                    CommonToast.show(this@UserMineProfileActivity, R.string.user_mine_profile_load_failed)
                }
        }
    }

    private suspend fun renderCachedProfileIfAvailable() {
        val overview = repository.restoreCachedOverview() ?: return
        renderProfile(overview)
    }

    /**
     * currentProfile is assigned first so that updateWechatActionsEnabled, reached through
     * renderWechatBindingState, sees a loaded profile.
     */
    private fun renderProfile(overview: UserMineOverview) {
        currentProfile = overview.profile
        renderAvatar(overview.profile.avatarUrl)

        binding.userProfileNicknameValue.text = overview.profile.nickname
        binding.userProfileAppIdRow.userInfoLabel.setText(R.string.user_mine_profile_app_id)
        // Keeps the text after APP_ID_PREFIX and trims it; for example "x" + APP_ID_PREFIX + " 123
        // " becomes "123". If the prefix is absent, substringAfter returns the whole text.
        binding.userProfileAppIdRow.userInfoValue.text =
            overview.profile.appIdText.substringAfter(APP_ID_PREFIX).trim()
        binding.userProfileMobileRow.userInfoLabel.setText(R.string.user_mine_profile_mobile)
        // The neighborhood product shows mobileText and others show mobileRawText. A value equal
        // to DEFAULT_EMPTY_TEXT is replaced with the unbound string.
        binding.userProfileMobileRow.userInfoValue.text = (
            if (AppProduct.isNeighborhood(this)) overview.profile.mobileText
            else overview.profile.mobileRawText
            ).takeUnless { it == DEFAULT_EMPTY_TEXT }
            ?: getString(R.string.user_mine_profile_mobile_unbound)
        renderWechatBindingState(
            bound = overview.profile.wechatBound
        )

        binding.userProfileLiveRoomRow.userInfoLabel.setText(R.string.user_mine_profile_live_room)
        binding.userProfileLiveRoomRow.userInfoValue.text = overview.liveRoom.name

        binding.userProfileRoleRow.userInfoLabel.setText(R.string.user_mine_live_role)
        binding.userProfileRoleRow.userInfoValue.text = overview.liveRoom.roleText
        // Blank role or member text hides both the row and its divider, so no empty row or orphan
        // divider is left.
        val hasRole = overview.liveRoom.roleText.isNotBlank()
        binding.userProfileRoleRow.root.visibility = if (hasRole) View.VISIBLE else View.GONE
        binding.userProfileRoleDivider.visibility = if (hasRole) View.VISIBLE else View.GONE

        binding.userProfileMemberRow.userInfoLabel.setText(R.string.user_mine_live_member)
        binding.userProfileMemberRow.userInfoValue.text = overview.liveRoom.memberText
        val hasMember = overview.liveRoom.memberText.isNotBlank()
        binding.userProfileMemberRow.root.visibility = if (hasMember) View.VISIBLE else View.GONE
        binding.userProfileMemberDivider.visibility = if (hasMember) View.VISIBLE else View.GONE
    }

    /**
     * A null, empty or blank URL shows the default avatar drawable instead of calling loadAvatar.
     */
    private fun renderAvatar(avatarUrl: String?) {
        if (!avatarUrl.isNullOrBlank()) {
            binding.userProfileAvatar.loadAvatar(avatarUrl)
        } else {
            binding.userProfileAvatar.setImageResource(R.drawable.user_ic_avatar_default)
        }
    }

    private fun renderWechatBindingState(bound: Boolean) {
        binding.userProfileWechatRow.userInfoLabel.setText(R.string.user_mine_profile_wechat)
        binding.userProfileWechatRow.userInfoValue.text = if (bound) {
            getString(R.string.user_mine_profile_wechat_bound)
        } else {
            getString(R.string.user_mine_profile_wechat_unbound)
        }
        // The sync button appears only once WeChat is bound.
        binding.userProfileSyncWechatInfo.visibility = if (bound) View.VISIBLE else View.GONE
        updateWechatActionsEnabled()
    }

    private fun requestWechatAuth(scene: WechatScene) {
        // Configuration and initialization are checked before installation, so each failure gets
        // its own warning toast and nothing is recorded.
        if (!CommonWechat.isConfigured() || !CommonWechat.isInitialized()) {
            CommonToast.show(
                this,
                R.string.user_mine_profile_wechat_unavailable,
                UiMessageTone.WARNING
            )
            return
        }
        if (!CommonWechat.isInstalled()) {
            CommonToast.show(
                this,
                R.string.user_mine_profile_wechat_not_installed,
                UiMessageTone.WARNING
            )
            return
        }

        // The state is the scene prefix plus a random UUID, e.g. "user_profile_sync_" followed by
        // the UUID. Only a result echoing this exact state is accepted.
        val request = PendingWechatRequest(
            scene = scene,
            state = scene.statePrefix + UUID.randomUUID()
        )
        pendingWechatRequest = request
        // Clears any result left from an earlier request so it cannot be paired with this one.
        pendingWechatResult = null
        // Returning from WeChat resumes this screen; the result is handled instead of a reload.
        skipNextResumeProfileRefresh = true
        updateWechatActionsEnabled()

        val launched = CommonWechat.requestAuth(request.state)
        // If WeChat could not be launched, the request and the skip flag are rolled back and the
        // actions are re-enabled.
        if (!launched) {
            pendingWechatRequest = null
            skipNextResumeProfileRefresh = false
            updateWechatActionsEnabled()
            CommonToast.show(
                this,
                R.string.user_mine_profile_wechat_launch_failed,
                UiMessageTone.WARNING
            )
        }
    }

    private fun collectWechatAuthResults() {
        // The collector runs for as long as lifecycleScope does. Results are dropped when no
        // request is pending or when the state does not match, for instance one belonging to
        // another screen or an older request.
        lifecycleScope.launch {
            CommonWechat.authResults.collect { result ->
                val request = pendingWechatRequest ?: return@collect
                if (result.state != request.state) return@collect
                pendingWechatResult = result
                // Only a resumed screen acts immediately; otherwise the stored result waits for
                // onResume.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    consumePendingWechatResult()
                }
            }
        }
    }

    /**
     * Acts only when both a request and its result are present. Both are cleared before branching,
     * so the collector and onResume cannot handle the same result twice.
     */
    private fun consumePendingWechatResult() {
        val request = pendingWechatRequest ?: return
        val result = pendingWechatResult ?: return
        // The code is trimmed, and an empty or null code counts as unusable.
        val code = result.code?.trim()?.takeIf { it.isNotEmpty() }

        pendingWechatRequest = null
        pendingWechatResult = null

        // Success with a blank code is not submitted. It falls to the cancelled check and
        // otherwise to the error toast.
        if (result.success && code != null) {
            submitWechatCode(request.scene, code)
        } else if (result.cancelled) {
            updateWechatActionsEnabled()
            CommonToast.show(this, R.string.user_mine_profile_wechat_cancelled)
        } else {
            updateWechatActionsEnabled()
            CommonToast.show(
                this,
                result.errStr?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.user_mine_profile_wechat_auth_failed),
                UiMessageTone.WARNING
            )
        }
    }

    /**
     * submittingWechatCode keeps both actions disabled until the repository call finishes, whether
     * it succeeds or fails.
     */
    private fun submitWechatCode(scene: WechatScene, code: String) {
        submittingWechatCode = true
        updateWechatActionsEnabled()
        lifecycleScope.launch {
            showLoading()
            runCatching {
                when (scene) {
                    WechatScene.BIND -> repository.bindWechatWithCode(code)
                    // A null sync result is turned into an exception whose message appears in the
                    // failure toast. A bind may return null, which triggers a full reload below.
                    WechatScene.SYNC -> repository.refreshUserInfoWithWechatCode(code)
                        ?: error(getString(R.string.user_mine_profile_sync_wechat_failed))
                }
            }.onSuccess { userInfo ->
                hideLoading()
                submittingWechatCode = false
                updateWechatActionsEnabled()
                CommonToast.show(
                    this@UserMineProfileActivity,
                    if (scene == WechatScene.BIND) {
                        R.string.user_mine_profile_bind_wechat_success
                    } else {
                        R.string.user_mine_profile_sync_wechat_success
                    }
                )
                // Returned user info patches the screen locally; without it the whole profile is
                // reloaded.
                if (userInfo != null) {
                    renderWechatUserInfo(userInfo)
                } else {
                    loadProfile()
                }
            }.onFailure { error ->
                hideLoading()
                submittingWechatCode = false
                updateWechatActionsEnabled()
                CommonToast.show(
                    this@UserMineProfileActivity,
                    error.message?.takeIf { it.isNotBlank() }
                        ?: getString(R.string.user_mine_profile_wechat_auth_failed),
                    UiMessageTone.WARNING
                )
            }
        }
    }

    private fun renderWechatUserInfo(userInfo: UserInfoBean) {
        // The patch needs a profile already loaded; without one it does nothing.
        val currentProfile = currentProfile ?: return
        val nickname = userInfo.nickname?.trim()?.takeIf { it.isNotEmpty() }
            ?: currentProfile.nickname
        // After a successful submit that returned user info, the profile is marked bound for both
        // scenes.
        val wechatBound = true
        val avatarUrl = userInfo.avatarUrl?.trim()?.takeIf { it.isNotEmpty() }
            ?: currentProfile.avatarUrl
        // The avatar text is the first character of the resulting nickname, e.g. "Lin" gives "L".
        // A null nickname keeps the existing avatarText.
        val avatarText = nickname?.firstOrNull()?.toString() ?: currentProfile.avatarText
        val updatedProfile = currentProfile.copy(
            nickname = nickname,
            avatarUrl = avatarUrl,
            avatarText = avatarText,
            wechatBound = wechatBound
        )
        this.currentProfile = updatedProfile
        renderAvatar(updatedProfile.avatarUrl)
        binding.userProfileNicknameValue.text = updatedProfile.nickname
        renderWechatBindingState(bound = updatedProfile.wechatBound)
    }

    /**
     * Both actions are enabled only when a profile is loaded and no request or submission is in
     * flight.
     */
    private fun updateWechatActionsEnabled() {
        val enabled = currentProfile != null && !isWechatOperationInProgress()
        binding.userProfileWechatRow.root.isEnabled = enabled
        binding.userProfileSyncWechatInfo.isEnabled = enabled
    }

    private fun isWechatOperationInProgress(): Boolean {
        return pendingWechatRequest != null || submittingWechatCode
    }

    private fun showLoading() {
        // The dialog is created on first use and reused afterwards; onDestroy dismisses and drops
        // it.
        val dialog = loadingDialog ?: CommonLoadingDialog(this).also {
            loadingDialog = it
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun hideLoading() {
        loadingDialog?.dismiss()
    }

    private data class PendingWechatRequest(
        val scene: WechatScene,
        val state: String
    )

    /**
     * The prefix puts the scene into the state string sent to WeChat.
     */
    private enum class WechatScene(val statePrefix: String) {
        BIND("user_profile_bind_"),
        SYNC("user_profile_sync_")
    }

    private companion object {
        const val APP_ID_PREFIX = "ID\uff1a"
        const val DEFAULT_EMPTY_TEXT = "---"
    }
}
