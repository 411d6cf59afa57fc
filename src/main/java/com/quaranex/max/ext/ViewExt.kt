/*
 * View helpers: a seek bar listener that forwards only progress changes, and a way to enlarge a
 * view's tap area through its parent.
 */
package com.quaranex.max.ext

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.SeekBar

fun SeekBar.addProgressChangedListener(onProgressChanged: (seekBar: SeekBar, progress: Int, fromUser: Boolean) -> Unit = { _, _, _ -> }) {
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            onProgressChanged.invoke(seekBar!!, progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    })
}

fun View.expandTouchView(px: Int = 20) {
    val parentView = parent as? View
    if (parentView != null) {
        // Posted so the hit rect is read after layout; for example a hit rect of 100,100,140,140
        // with px 20 becomes 80,80,160,160.
        parentView.post {
            val rect = Rect()
            // 获取 View 在其父布局中的位置和大小
            this.getHitRect(rect)
            // 扩展触摸区域，例如在所有方向上扩展 20 像素
            rect.left -= px
            rect.top -= px
            rect.right += px
            rect.bottom += px
            // 将修改后的区域设置为父布局的触摸代理
            parentView.touchDelegate = TouchDelegate(rect, this)
        }
    }
}
