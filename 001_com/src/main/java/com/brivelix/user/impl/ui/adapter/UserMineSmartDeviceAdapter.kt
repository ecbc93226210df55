/*
 * Renders smart-device rows in a RecyclerView and styles each row by its comingSoon flag.
 * ListAdapter diffs each submitted list with DiffCallback. onCreateViewHolder inflates a row and
 * passes the click callback to the holder, and onBindViewHolder hands the item at that position to
 * bind. A click reports the holder's adapter position, not the item, so the caller must look the
 * item up in the list it submitted. The icon comes from the item's URL when one is present, and
 * otherwise from a bundled drawable picked by product id or display name.
 */
package com.brivelix.user.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.function.loadMedia
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ItemUserMineSmartDeviceBinding
import com.brivelix.user.impl.model.ui.UserMineSmartDeviceUiState

internal class UserMineSmartDeviceAdapter(
    private val onItemClick: (Int) -> Unit,
) : ListAdapter<UserMineSmartDeviceUiState, UserMineSmartDeviceAdapter.SmartDeviceViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmartDeviceViewHolder {
        val binding = ItemUserMineSmartDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SmartDeviceViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: SmartDeviceViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class SmartDeviceViewHolder(
        private val binding: ItemUserMineSmartDeviceBinding,
        onItemClick: (Int) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                // The position can be NO_POSITION while a row is being removed or has not been
                // laid out yet, and such clicks are dropped instead of reaching onItemClick.
                bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(onItemClick)
            }
        }

        fun bind(device: UserMineSmartDeviceUiState) {
            val context = itemView.context
            binding.mineDeviceName.text = device.displayName
            binding.mineDeviceName.setTextColor(
                context.getColor(
                    if (device.comingSoon) R.color.user_mine_text_light else R.color.user_mine_text_strong
                )
            )
            // A coming-soon row shows the item's own comingSoonText, while an available row shows
            // the fixed use-now string.
            binding.mineDeviceStatus.text = if (device.comingSoon) device.comingSoonText else context.getString(R.string.user_mine_device_use_now)
            binding.mineDeviceStatus.setTextColor(
                context.getColor(
                    if (device.comingSoon) android.R.color.white else R.color.user_mine_text_secondary
                )
            )
            if (device.comingSoon) {
                binding.mineDeviceStatus.setBackgroundResource(R.drawable.user_bg_mine_device_pending)
            } else {
                // Resource 0 clears the pending badge background. Holders are recycled, so without
                // this a row first bound as coming soon would keep its badge after being rebound
                // to an available device.
                binding.mineDeviceStatus.setBackgroundResource(0)
            }
            // Both branches are set for the same recycling reason, so a pending row at 0.45 alpha
            // goes back to fully opaque when it is rebound.
            binding.mineDeviceImage.alpha = if (device.comingSoon) PENDING_ALPHA else 1f
            renderIcon(binding.mineDeviceImage, device)
        }

        private fun renderIcon(image: ImageView, device: UserMineSmartDeviceUiState) {
            val iconUrl = device.iconUrl
            // A null, empty or whitespace-only URL such as "  " counts as missing and falls
            // through to the bundled drawable.
            if (!iconUrl.isNullOrBlank()) {
                image.loadMedia(iconUrl)
                return
            }
            image.setImageResource(defaultImageRes(device))
        }

        private fun defaultImageRes(device: UserMineSmartDeviceUiState): Int {
            // Checks run in order, so a product id match wins over the name checks. A name
            // containing both the TOOTHBRUSH_NAME and WATER_NAME texts gets the toothbrush image.
            // A device that matches nothing gets the same image_1 as the body fat scale.
            return when {
                device.productId.matchesDeviceValue("body_fat_scale_v1") ->
                    R.drawable.user_mine_device_image_1
                device.displayName.contains(TOOTHBRUSH_NAME) ->
                    R.drawable.user_mine_device_image_toothbrush
                device.displayName.contains(WATER_NAME) ->
                    R.drawable.user_mine_device_image_water
                else ->
                    R.drawable.user_mine_device_image_1
            }
        }

        private fun String?.matchesDeviceValue(value: String): Boolean {
            // A null id never matches. Otherwise the id is trimmed and compared ignoring case, so
            // " BODY_FAT_SCALE_V1 " matches "body_fat_scale_v1".
            return this != null && trim().equals(value, ignoreCase = true)
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<UserMineSmartDeviceUiState>() {
        override fun areItemsTheSame(
            oldItem: UserMineSmartDeviceUiState,
            newItem: UserMineSmartDeviceUiState,
        ): Boolean {
            // Identity needs productId, deviceType and displayName to be equal together. Renaming
            // a device therefore shows up as one item removed and another inserted, not as a
            // changed row.
            return oldItem.productId == newItem.productId &&
                oldItem.deviceType == newItem.deviceType &&
                oldItem.displayName == newItem.displayName
        }

        /**
         * This relies on the item type's equals, so any differing field rebinds the row in place.
         */
        override fun areContentsTheSame(
            oldItem: UserMineSmartDeviceUiState,
            newItem: UserMineSmartDeviceUiState,
        ): Boolean = oldItem == newItem
    }

    private companion object {
        private const val PENDING_ALPHA = 0.45f
        private const val TOOTHBRUSH_NAME = "牙刷"
        private const val WATER_NAME = "净水器"
    }
}
