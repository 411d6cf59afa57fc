/*
 * Drives danmaku opacity from a 0–255 bar. The live alpha and the percent label follow each drag
 * step, and the stored config changes only on release.
 */
package com.quaranex.max.ui.player

import android.widget.SeekBar
import android.widget.TextView
import com.quaranex.max.util.MkvUtils

/** 弹幕不透明度进度条（0-255），松手时存入弹幕配置 */
class DanmakuArgbSeekBarListener(
    private val tvArgbProgress: TextView,
    private val player: CSPlayer
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress 128 shows 128 / 255 × 100 = 50.2, truncated to 50%.
        tvArgbProgress.text = "${(progress / 255f * 100).toInt()}%"
        player.danmaku.controller.config.common.alpha = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val danmakuConfig = MkvUtils.danmakuConfig
        danmakuConfig.textArgb = seekBar.progress
        MkvUtils.danmakuConfig = danmakuConfig
    }
}
