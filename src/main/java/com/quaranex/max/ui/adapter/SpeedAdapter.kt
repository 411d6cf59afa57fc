/*
 * Lists playback speeds as text, highlights the selected row, and converts a row back to a float
 * multiplier through getSpeed. The list loses its first entry when the IJK player manager is
 * active, so indices depend on which player is in use.
 */
package com.quaranex.max.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.quaranex.max.R
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory

/**倍速适配器*/
class SpeedAdapter(
    checkIndex: Int = 4
) : BaseQuickAdapter<String, QuickViewHolder>() {

    private val speeds by lazy {
        mutableListOf("3.0", "2.0", "1.75", "1.5", "1.25", "正常", "0.75")
    }

    /**
     * With the default of 4, this is "1.25" in the full list, or "正常" once "3.0" has been removed.
     */
    private var currentIndex = checkIndex

    init {
        if (PlayerFactory.getPlayManager() is IjkPlayerManager) {
            speeds.removeAt(0)
        }

        submitList(speeds)
    }

    /**
     * "正常" is not a number, so toFloat throws and 1f is returned. An out-of-range position also
     * falls back to 1f.
     */
    fun getSpeed(position: Int) = try {
        speeds[position].toFloat()
    } catch (t: Throwable) {
        1f
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: String?) {

        val tvTitle = holder.getView<TextView>(R.id.tv_title)

        tvTitle.setTextColor(
            if (position == currentIndex) context.getColor(R.color.current_progress)
            else context.getColor(R.color.white)
        )
        tvTitle.text = item
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_speed, parent)
    }

    override fun onItemClick(v: View, position: Int) {
        super.onItemClick(v, position)

        // Reselecting the current row does nothing; otherwise only the old and new rows are
        // rebound.
        if (currentIndex != position) {
            val oldIndex = currentIndex
            currentIndex = position
            notifyItemChanged(position)
            notifyItemChanged(oldIndex)
        }
    }
}
