/*
 * Shows search keyword suggestions in a RecyclerView and reports taps to the owner. submit swaps
 * the whole list and redraws every row. Each holder displays a keyword's title but reports its
 * keyword value, so the shown label and the searched text can differ.
 */
package com.brivelix.life.impl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.life.impl.databinding.LifeItemSearchKeywordBinding
import com.brivelix.life.impl.model.domain.LifeSearchKeyword

class LifeSearchKeywordAdapter(
    private val onKeywordClick: (String) -> Unit
) : RecyclerView.Adapter<LifeSearchKeywordAdapter.KeywordViewHolder>() {
    private var keywords: List<LifeSearchKeyword> = emptyList()

    fun submit(items: List<LifeSearchKeyword>) {
        keywords = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordViewHolder {
        return KeywordViewHolder(
            binding = LifeItemSearchKeywordBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onKeywordClick = onKeywordClick
        )
    }

    override fun onBindViewHolder(holder: KeywordViewHolder, position: Int) {
        holder.bind(keywords[position])
    }

    override fun getItemCount(): Int = keywords.size

    class KeywordViewHolder(
        private val binding: LifeItemSearchKeywordBinding,
        private val onKeywordClick: (String) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(keyword: LifeSearchKeyword) {
            binding.lifeSearchKeywordText.text = keyword.title
            // The listener is replaced on every bind, so a recycled row reports the keyword it
            // currently shows, not the one it was first bound to.
            binding.root.setOnClickListener { onKeywordClick(keyword.keyword) }
        }
    }
}
