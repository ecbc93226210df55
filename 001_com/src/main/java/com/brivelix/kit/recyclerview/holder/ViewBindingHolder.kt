/*
 * Wraps a ViewBinding in a ViewHolder whose itemView is the binding's root.
 */
package com.brivelix.kit.recyclerview.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** 持有 ViewBinding 的 ViewHolder。 */
open class ViewBindingHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        /**
         * Passes false for attach so that RecyclerView, not the inflater, adds the row to the
         * parent.
         */
        fun <VB : ViewBinding> create(
            parent: ViewGroup,
            inflate: (LayoutInflater, ViewGroup, Boolean) -> VB,
        ): ViewBindingHolder<VB> = ViewBindingHolder(inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
