/*
 * One listener serves both the opening and the closing credit bars in the credits dialog, telling
 * them apart by view id. Progress is in seconds. The labels follow each drag step, but the
 * player's record changes and goes to onCreditsChange only when the finger lifts.
 */
package com.quaranex.max.ui.player

import android.app.Dialog
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.quaranex.max.R
import com.quaranex.max.data.local.eneity.Credits

/** 片头片尾进度条：拖动时更新秒数，松手时写入播放器的 credits 并经 [CSPlayer.onCreditsChange] 保存 */
class CreditsSeekBarListener(
    private val openingCreditsTime: TextView,
    private val dialog: Dialog,
    private val closingCreditsTime: TextView,
    private val player: CSPlayer
) : SeekBar.OnSeekBarChangeListener {

    private fun isOpening(seekBar: SeekBar) = seekBar.id == R.id.sb_opening_credits

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val text = dialog.context.getString(R.string.second, progress.toString())
        if (isOpening(seekBar)) openingCreditsTime.text = text else closingCreditsTime.text = text
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Without a stored record the switch's state is taken, as the switch itself does.
        val credits = player.credits ?: Credits(isOpen = dialog.findViewById<Switch>(R.id.switch_open)?.isChecked == true)
        if (isOpening(seekBar)) {
            // The progress is stored unchanged as seconds, so a bar at 90 gives openingTime 90.
            credits.openingTime = seekBar.progress.toLong()
        } else {
            credits.closingTime = seekBar.progress.toLong()
        }
        // Assigned back so that a newly created record becomes the player's, and the next release
        // edits the same object.
        player.credits = credits
        player.onCreditsChange?.invoke(credits)
    }
}
