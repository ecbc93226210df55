/*
 * Shows permission rows in a RecyclerView. Callers replace the whole list through submitList. Each
 * ViewHolder maps one ScalePermissionRow onto its title, subtitle, icon and two status views, and
 * ties the row click to that row's action.
 */
package com.brivelix.iot.scale.impl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.iot.scale.impl.databinding.IotScaleItemPermissionRowBinding

class ScalePermissionRowAdapter : RecyclerView.Adapter<ScalePermissionRowAdapter.ViewHolder>() {
    private val rows = mutableListOf<ScalePermissionRow>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = IotScaleItemPermissionRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(rows[position])
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter. notifyDataSetChanged rebinds every visible row with no diffing or
     * animation.
     */
    fun submitList(items: List<ScalePermissionRow>) {
        rows.clear()
        rows.addAll(items)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: IotScaleItemPermissionRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ScalePermissionRow) {
            binding.tvTitle.setText(item.title)
            binding.tvSubtitle.setText(item.subtitle)
            binding.iconContainer.setBackgroundResource(item.iconBgRes)
            binding.ivIcon.setImageResource(item.iconRes)

            // A ready row shows the check and never the action label. A row that is not ready
            // shows the label only when showAction is set.
            binding.ivStatusCheck.visibility = if (item.ready) View.VISIBLE else View.GONE
            binding.tvAction.visibility = if (!item.ready && item.showAction) View.VISIBLE else View.GONE

            // The click checks only showAction. If onAction is null, the tap does nothing.
            binding.root.setOnClickListener {
                if (item.showAction) item.onAction?.invoke()
            }
        }
    }
}
