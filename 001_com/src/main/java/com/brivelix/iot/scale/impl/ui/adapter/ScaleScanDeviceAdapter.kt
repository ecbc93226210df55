/*
 * Lists BLE scan results in a RecyclerView and passes the tapped result to the callback given at
 * construction. submitList replaces the whole list and rebinds all rows. Each row shows the device
 * name and a masked MAC.
 */
package com.brivelix.iot.scale.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.iot.scale.impl.ble.BleScanner
import com.brivelix.iot.scale.impl.ble.ScaleDeviceNameResolver
import com.brivelix.iot.scale.impl.databinding.IotScaleItemScanDeviceBinding

class ScaleScanDeviceAdapter(
    private val onItemClick: (BleScanner.ScaleScanItem) -> Unit
) : RecyclerView.Adapter<ScaleScanDeviceAdapter.ViewHolder>() {

    private val items = mutableListOf<BleScanner.ScaleScanItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = IotScaleItemScanDeviceBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Replaces the held list with a copy of devices. An empty list clears every row.
     */
    fun submitList(devices: List<BleScanner.ScaleScanItem>) {
        items.clear()
        items.addAll(devices)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: IotScaleItemScanDeviceBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: BleScanner.ScaleScanItem) {
            binding.tvName.setText(item.device.name)
            // The MAC goes through maskMacForDisplay before it is shown. The click hands the whole
            // scan item, not just the device, to onItemClick.
            binding.tvMac.setText(ScaleDeviceNameResolver.maskMacForDisplay(item.device.mac))
            binding.root.setOnClickListener {
                onItemClick(item)
            }
        }
    }
}
