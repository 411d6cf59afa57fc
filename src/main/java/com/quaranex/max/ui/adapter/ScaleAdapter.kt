/*
 * Offers the player's screen scaling modes from a fixed three-entry list and highlights the entry
 * at the index passed in. A click moves the highlight by rebinding only the previous and new rows.
 * The VideoScale at each position supplies the GSYVideoType constant for that mode.
 */
package com.quaranex.max.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.quaranex.max.R
import com.shuyu.gsyvideoplayer.utils.GSYVideoType

/**画面比例适配器*/
class ScaleAdapter(selectedIndex: Int) :
    BaseQuickAdapter<ScaleAdapter.VideoScale, QuickViewHolder>() {

    private val dataList: List<VideoScale> by lazy {
        VideoScale.getList()
    }

    /**
     * Holds a position in the list, 0 to 2; a value outside that range leaves no row highlighted
     * until a click.
     */
    private var currentIndex = selectedIndex

    init {
        submitList(dataList)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: VideoScale?) {

        val tvTitle = holder.getView<TextView>(R.id.tv_title)

        tvTitle.setTextColor(
            if (position == currentIndex) context.getColor(R.color.current_progress)
            else context.getColor(R.color.white)
        )
        tvTitle.text = item?.name ?: ""
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        // Shares the item_speed row layout, so that layout must provide tv_title.
        return QuickViewHolder(R.layout.item_speed, parent)
    }

    override fun onItemClick(v: View, position: Int) {
        super.onItemClick(v, position)

        if (currentIndex != position) {
            val oldIndex = currentIndex
            currentIndex = position
            notifyItemChanged(position)
            notifyItemChanged(oldIndex)
        }
    }

    /**
     * Pairs a display label with a GSYVideoType screen type constant.
     */
    class VideoScale(val name: String, val scale: Int) {
        companion object {
            /**
             * Built once in the companion object, and the same list is returned to every adapter.
             */
            private val list = listOf(
                VideoScale("默认比例", GSYVideoType.SCREEN_TYPE_DEFAULT),
                VideoScale("拉伸全屏", GSYVideoType.SCREEN_MATCH_FULL),
                VideoScale("全屏", GSYVideoType.SCREEN_TYPE_FULL)
            )

            fun getList(): List<VideoScale> {
                return list
            }
        }
    }
}
