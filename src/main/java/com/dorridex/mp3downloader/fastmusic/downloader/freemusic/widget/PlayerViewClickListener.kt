/*
 * Routes clicks from the player view's buttons to that view's listener, using one listener
 * instance per button.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget

import android.view.View

/**
 * id selects the callback: 0 next, 1 previous, 2 toggle, 3 control; other ids throw.
 */
internal class PlayerViewClickListener(val id:Int, val playerView: PlayerView) : View.OnClickListener{
    override fun onClick(v: View?) {
        // The id is fixed at construction, so each button always reaches the same callback.
        when(id){
            0 -> playerView.listener.onNextClick()
            1 -> playerView.listener.onPriveClick()
            2 -> playerView.listener.onToggleClick()
            3 -> playerView.listener.onClickControl()
            else -> throw NullPointerException()
        }
    }
}
