/*
 * Bottom-anchored dialog for typing a danmaku, choosing its color and sending it. onCreate sets
 * the layout, then configures the window, the length counter and the color grid. onStart focuses
 * the input and raises the keyboard after a short delay. Tapping a swatch recolors the input text,
 * and the send button reads that color back. It passes the trimmed text and the color to the
 * listener, then clears the input and closes.
 */
package com.quaranex.max.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.quaranex.max.R

/**
 * 全屏输入弹幕 Dialog
 */
class FullScreenDanmakuDialog(context: Context) : AppCompatDialog(context) {

    /**
     * Each lazy lookup runs once on first access, so these must first be read after
     * setContentView; a null found earlier would be kept.
     */
    private val etDanmaku by lazy { findViewById<EditText?>(R.id.et_dm) } // 输入框
    private val tvNum by lazy { findViewById<TextView?>(R.id.tv_num) } // 字数统计
    private val btnSend by lazy { findViewById<TextView?>(R.id.btn_send_dm) } // 发送按钮
    private val rvColor by lazy { findViewById<RecyclerView?>(R.id.rv_color) } // 颜色列表

    // 颜色列表
    private val colors: List<Int> = listOf(
        0xFF00BFFF.toInt(), 0xFFFF6347.toInt(), 0xFF32CD32.toInt(), 0xFFFFD700.toInt(),
        0xFF1E90FF.toInt(), 0xFFFF4500.toInt(), 0xFF7CFC00.toInt(), 0xFFFF69B4.toInt()
    )

    /**
     * Set through setOnSendClickListener and receives the trimmed text plus an ARGB color int.
     */
    private var onSendClickListener: ((String, Int) -> Unit)? = null


    /**
     *  文本变化监听
     */
    private fun addTextChangedListener() {
        etDanmaku?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                // Runs after every edit; for example, 7 characters show "7/15", and a null
                // Editable shows "0/15".
                tvNum?.text = "$length/15"
            }
        })
    }

    class ColorAdapter(colors: List<Int>) :
        BaseQuickAdapter<Int, QuickViewHolder>() {

        init {
            // 提交数据列表
            submitList(colors)
        }

        override fun onCreateViewHolder(
            context: Context,
            parent: ViewGroup,
            viewType: Int
        ): QuickViewHolder {
            return QuickViewHolder(R.layout.item_color, parent)
        }

        override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Int?) {
            if (item != null) {
                val view = holder.getView<View>(R.id.view_circle)
                // Each bind builds a new oval drawable filled with the item's color for the swatch
                // background.
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.OVAL
                drawable.setColor(item)
                view.background = drawable
            }
        }
    }

    /**
     * Rv Color
     */
    private fun initRvColor() {
        rvColor?.run {
            itemAnimator = null
            // A span count of 8 matches the eight palette entries, so they lay out in a single
            // row.
            layoutManager = GridLayoutManager(context, 8)
            val colorAdapter = ColorAdapter(colors)
            // A tap copies the swatch color to the input's text and highlight color; the send
            // handler later reads it back through currentTextColor.
            colorAdapter.setOnItemClickListener { adapter, view, position ->
                val color = adapter.getItem(position)
                if (color != null) {
                    etDanmaku?.setTextColor(color)
                    etDanmaku?.highlightColor = color
                }
            }
            adapter = colorAdapter
        }
    }

    /**
     * 设置弹窗属性
     */
    private fun setupWindow() {
        val window = this.window ?: return
        // 设置键盘模式 (弹出键盘时调整窗口大小)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Full width, content height and BOTTOM gravity pin the dialog as a strip along the bottom
        // edge.
        layoutParams.gravity = Gravity.BOTTOM
        window.attributes = layoutParams

        // 背景置为透明
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing here means every way of closing discards the draft, not only a send.
        etDanmaku?.setText("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_layout)

        // 设置输入法选项
        etDanmaku?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE

        // 设置 Window
        setupWindow()

        // 添加字数统计监听
        addTextChangedListener()

        // 初始化颜色列表
        initRvColor()

        // 发送按钮
        btnSend?.setOnClickListener {
            // Blank or whitespace-only input is ignored, and the dialog stays open.
            val content = etDanmaku?.text?.toString()?.trim() ?: ""
            if (content.isNotEmpty()) {
                val curColor = etDanmaku?.currentTextColor ?: Color.WHITE
                // Falls back to white when the text color is not in the palette, such as the
                // layout's default color before any swatch is tapped.
                val colorInt = if (colors.contains(curColor)) curColor else Color.WHITE
                onSendClickListener?.invoke(content, colorInt)
                etDanmaku?.setText("")
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 延迟弹出键盘
        etDanmaku?.postDelayed({
            // The 150 ms delay gives the window time to attach before focus is requested and the
            // keyboard is asked to show.
            etDanmaku?.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etDanmaku, InputMethodManager.SHOW_IMPLICIT)
        }, 150)
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnSendClickListener(listener: (String, Int) -> Unit) {
        this.onSendClickListener = listener
    }


}
