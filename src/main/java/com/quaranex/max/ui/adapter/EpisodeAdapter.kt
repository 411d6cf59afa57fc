/*
 * Shows episode names and highlights the selected one, chosen either by a click or by a caller
 * through notifyItem. The selection is kept as an episode name, and the highlighted row's position
 * is remembered so a later change can redraw just that row and the new one.
 */
package com.quaranex.max.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.quaranex.max.R
import com.quaranex.max.entity.response.VideoDetailsBean

/**选集*/
class EpisodeAdapter :
    BaseQuickAdapter<VideoDetailsBean.PlayerSource.Episode, QuickViewHolder>() {

    private var checkItem = ""
    /**
     * Stays -1 until a row matching checkItem is bound or selected; onBindViewHolder and
     * notifyItem both overwrite it.
     */
    private var checkIndex = -1

    fun notifyItem(position: Int) {
        val newCheckItem = getItem(position)
        // Choosing the episode that is already selected, or a position with no item, leaves all
        // state untouched.
        if (newCheckItem != null && newCheckItem.episodeName != checkItem) {
            checkItem = newCheckItem.episodeName
            notifyItemChanged(position)
            notifyItemChanged(checkIndex)
            checkIndex = position
        }
    }

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: VideoDetailsBean.PlayerSource.Episode?
    ) {
        val tvEpisode = holder.getView<TextView>(R.id.tv_episode)
        tvEpisode.text = item?.episodeName

        // Matching is by name, so if two episodes share a name, both rows are drawn as selected.
        if (checkItem == item?.episodeName) {
            checkIndex = holder.bindingAdapterPosition
            tvEpisode.setTextColor(context.getColor(R.color.current_progress))
            tvEpisode.setTypeface(tvEpisode.typeface, Typeface.BOLD) // 设置字体加粗
        } else {
            tvEpisode.setTextColor(context.getColor(R.color.white))
            tvEpisode.typeface = Typeface.create(tvEpisode.typeface, Typeface.NORMAL) // 设置字体常规
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_episode, parent)
    }

    override fun onItemClick(v: View, position: Int) {
        super.onItemClick(v, position)

        notifyItem(position)
    }
}
