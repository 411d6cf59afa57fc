/*
 * Maps taps and long presses from a GestureDetector onto the CSPlayer it was built with.
 */
package com.quaranex.max.ui.player

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.quaranex.max.R

/** 播放器手势：单击显示或隐藏控件；长按倍速播放，松手后由 [CSPlayer.touchSurfaceUp] 恢复 */
class CSPlayerGestureListener(private val player: CSPlayer) : GestureDetector.SimpleOnGestureListener() {

    companion object {
        private const val LONG_PRESS_SPEED = 2f
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        player.onClickUiToggle(e)
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        player.touchLongPress(e)
        player.isLongPress = true
        player.setSpeed(LONG_PRESS_SPEED)
        // Danmaku speed up with the video. A speed of 2 gives a play speed of 200 and a scroll
        // time of 8000 / 2 = 4000 ms.
        player.danmaku.controller.config.common.setPlaySpeed((100 * LONG_PRESS_SPEED).toInt())
        player.danmaku.controller.config.scroll.setMoveTime((8000L / LONG_PRESS_SPEED).toLong())
        player.findViewById<View?>(R.id.ll_speed)?.visibility = View.VISIBLE
    }
}
