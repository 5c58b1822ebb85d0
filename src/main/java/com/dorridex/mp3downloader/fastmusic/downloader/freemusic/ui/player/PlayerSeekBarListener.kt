/*
 * Seeks the service's ExoPlayer to the bar's progress, read as milliseconds, only for user drags,
 * so progress set by code never triggers a seek. Nothing happens when the service or the player is
 * null.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import android.widget.SeekBar

class PlayerSeekBarListener(val activity: PlayerActivity) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser && activity.musicPlayerService != null) {
            activity.musicPlayerService!!.mExoPlayer?.seekTo(progress.toLong())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
