/*
 * Lists three fixed danmaku display-area choices and highlights the chosen row. The starting row
 * comes from the saved text line count, and each click moves the highlight by redrawing only the
 * old and new rows.
 */
package com.quaranex.max.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.quaranex.max.R
import com.quaranex.max.util.MkvUtils

/**弹幕防挡配置*/
class DanmakuArgbAdapter :
    BaseQuickAdapter<Pair<String, Int>, QuickViewHolder>() {

    private val datas by lazy {
        listOf(
            Pair("顶部", R.drawable.ic_danmaku_scope),
            Pair("半屏", R.drawable.ic_danmaku_scope),
            Pair("全屏", R.drawable.ic_danmaku_scope)
        )
    }

    /**
     * Maps the stored line count to a row: 4 gives 0, 8 gives 1, and any other value, including 0,
     * gives 2. The field is public, so callers can read the current choice.
     */
    var checkIndex: Int = when(MkvUtils.danmakuConfig.textLineCount){
        8 -> 1
        4 -> 0
        else -> 2
    }

    init {
        submitList(datas)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Pair<String, Int>?) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle.setTextColor(
            if (position == checkIndex) context.getColor(R.color.current_progress)
            else context.getColor(R.color.white)
        )
        tvTitle.text = item?.first
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dm_argb, parent)
    }

    override fun onItemClick(v: View, position: Int) {
        super.onItemClick(v, position)

        // Clicking the row that is already highlighted does nothing. Otherwise both rows are
        // rebound, so only the new position shows the highlight colour.
        if (checkIndex != position) {
            val oldIndex = checkIndex
            checkIndex = position
            notifyItemChanged(position)
            notifyItemChanged(oldIndex)
        }
    }
}
