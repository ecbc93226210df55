/*
 * Shows the personalized ad setting as a switch under a description whose middle phrase is bold.
 * The switch starts from the value in UserMinePersonalAdStore. When the user changes it, the new
 * value is saved to the store and also passed to a UserMineAdCapability resolved through Aster.
 * isChecked is set before the listener is attached, so loading the stored value does not write it
 * back.
 */
package com.brivelix.user.impl.ui.activity

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString

import androidx.appcompat.app.AppCompatActivity

import com.brivelix.aster.runtime.Aster
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.kit.function.textStyle
import com.brivelix.user.api.capability.UserMineAdCapability
import com.brivelix.user.impl.R
import com.brivelix.user.impl.data.local.UserMinePersonalAdStore
import com.brivelix.user.impl.databinding.ActivityUserMineAdManagerBinding

/** 个人中心 - 个性化广告管理页。 */
class UserMineAdManagerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineAdManagerBinding

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let(CommonFontScaleManager::createScaledContext))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineAdManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.userAdManagerBack.setOnClickListener { finish() }
        renderDescription()
        binding.userAdManagerPersonalSwitch.isChecked =
            UserMinePersonalAdStore.isPersonalAdEnabled(applicationContext)
        binding.userAdManagerPersonalSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                UserMinePersonalAdStore.setPersonalAdEnabled(applicationContext, isChecked)
                // If Aster can't resolve the capability, the exception is swallowed and only the
                // local store is updated.
                runCatching { Aster.resolve(UserMineAdCapability::class.java) }.getOrNull()?.setPersonalAdEnabled(isChecked)
            }
        }
    }

    private fun renderDescription() {
        val builder = SpannableStringBuilder()
        builder.append(getString(R.string.user_mine_settings_personal_ad_desc_prefix))
        // Only this middle segment is bold; the prefix and suffix keep the normal style.
        builder.append(getString(R.string.user_mine_settings_personal_ad_desc_bold).textStyle(Typeface.BOLD))
        builder.append(getString(R.string.user_mine_settings_personal_ad_desc_suffix))
        // Wraps the builder in an immutable SpannedString before assigning it to the text.
        binding.userAdManagerDesc.text = SpannedString(builder)
    }
}
