/*
 * Lists playback sources with each one's episode count and highlights the selected source. The
 * selection is stored as a source code, seeded from the constructor. It changes either by a click
 * or by notifyItem, which looks a source up by its display name. Both paths redraw the new row and
 * the previously remembered row.
 */
package com.quaranex.max.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.quaranex.max.R
import com.quaranex.max.entity.response.VideoDetailsBean

/**播放源适配器*/
class PlayerSourceAdapter(sourceCode: String) :
    BaseQuickAdapter<VideoDetailsBean.PlayerSource, QuickViewHolder>() {

    private var checkItem = sourceCode
    private var checkIndex = -1

    /**
     * Uses the first source whose name matches, and changes nothing if none does. Unlike a click,
     * it redraws even when that source is already selected.
     */
    fun notifyItem(sourceName: String) {
        val playerSource = items.find { it.sourceName == sourceName }
        playerSource?.let {
            val index = items.indexOf(playerSource)
            checkItem = playerSource.sourceCode
            notifyItemChanged(index)
            notifyItemChanged(checkIndex)
            checkIndex = index
        }
    }

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: VideoDetailsBean.PlayerSource?
    ) {
        val tvPlayerSource = holder.getView<TextView>(R.id.tv_source)
        val tvEpisodes = holder.getView<TextView>(R.id.tv_episodes)
        tvPlayerSource.text = item?.sourceName

        val episodes = item?.episodes
        // A null item or a null episode list shows a count of 0.
        tvEpisodes.text = "共" + (episodes?.size ?: 0) + "集"

        // Records the bound row's position so the next selection change knows which row to clear.
        if (checkItem == item?.sourceCode) {
            checkIndex = holder.bindingAdapterPosition
            tvPlayerSource.setTextColor(context.getColor(R.color.current_progress))
            // The base typeface here comes from tvEpisodes, not from tvPlayerSource itself.
            tvPlayerSource.setTypeface(tvEpisodes.typeface, Typeface.BOLD) // 设置字体加粗
            holder.setBackgroundResource(R.id.root_player_source, R.drawable.shape_episode_item)
        } else {
            tvPlayerSource.setTextColor(context.getColor(R.color.white))
            tvPlayerSource.setTypeface(tvEpisodes.typeface, Typeface.NORMAL) // 设置字体常规
            holder.setBackgroundColor(R.id.root_player_source, Color.TRANSPARENT)
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_player_source, parent)
    }

    override fun onItemClick(v: View, position: Int) {
        super.onItemClick(v, position)
        val item = getItem(position)
        // A click on the source that is already selected, or on a position without an item, is
        // ignored.
        if (item != null && item.sourceCode != checkItem) {
            checkItem = item.sourceCode
            notifyItemChanged(position)
            notifyItemChanged(checkIndex)
            checkIndex = position
        }

    }
}
