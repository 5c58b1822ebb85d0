/*
 * A small player bar that inflates layout_player_small into itself and passes its four taps to an
 * OnClickControlListener. Each tap goes through a PlayerClickListener, whose type code picks the
 * callback. initDataView fills the title and artist texts from a VideoFromSearch or a Song,
 * setPlayerState swaps the play/pause icon, and pbPlayerView hands the progress bar to the caller
 * to update. setOnClickConTrolListener must be called before any tap, because listener is
 * lateinit.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.Song
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch

class PlayerView : RelativeLayout {
    var activity: Activity? = null
    lateinit var listener: OnClickControlListener
    fun init() {
        inflate(context, R.layout.layout_player_small, this)
        // Selecting the title TextView lets a marquee ellipsize scroll it, if the layout sets one.
        findViewById<TextView>(R.id.tvTitleControl).isSelected = true
        findViewById<ImageButton>(R.id.btnNext).setOnClickListener(PlayerClickListener(0, this))
        findViewById<ImageButton>(R.id.btnPrive).setOnClickListener(PlayerClickListener(1, this))
        findViewById<ImageButton>(R.id.btnPlayPause).setOnClickListener(PlayerClickListener(2, this))
        findViewById<LinearLayout>(R.id.rootPlayerView).setOnClickListener(PlayerClickListener(3, this))
    }

    /**
     * Type codes: 0 onNextClick, 1 onPriveClick, 2 onToggleClick, 3 onClickControl for the whole
     * bar. It reads view.listener at tap time, so a listener set after init still takes effect.
     */
    private class PlayerClickListener(private val type: Int, private val view: PlayerView) : OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                0 -> view.listener.onNextClick()
                1 -> view.listener.onPriveClick()
                2 -> view.listener.onToggleClick()
                3 -> view.listener.onClickControl()
            }
        }
    }

    /**
     * With no video the title falls back to app_name, and the artist line always shows the unknow
     * string.
     */
    fun initDataView(video: VideoFromSearch?) {
        if (video != null) {
            findViewById<TextView>(R.id.tvTitleControl).text = video.title
        } else {
            findViewById<TextView>(R.id.tvTitleControl).text = context.getString(R.string.app_name)
        }
        findViewById<TextView>(R.id.tvArtistControl).text = context.getString(R.string.unknow)
    }

    /**
     * Unlike the video overload, a null song leaves the artist text as it was.
     */
    fun initDataView(song: Song?) {
        if (song != null) {
            findViewById<TextView>(R.id.tvTitleControl).text = song.title
            findViewById<TextView>(R.id.tvArtistControl).text = song.artist
        } else {
            findViewById<TextView>(R.id.tvTitleControl).text = context.getString(R.string.app_name)
        }
    }

    fun pbPlayerView(): RoundCornerProgressBar = findViewById(R.id.pbControl)

    fun setOnClickConTrolListener(mActivity: Activity, mListener: OnClickControlListener) {
        this.listener = mListener
        this.activity = mActivity
    }

    /**
     * true shows the pause icon and false the play icon.
     */
    fun setPlayerState(state: Boolean) {
        if (state) {
            findViewById<ImageButton>(R.id.btnPlayPause).setImageResource(R.drawable.pause)
        } else {
            findViewById<ImageButton>(R.id.btnPlayPause).setImageResource(R.drawable.play)
        }
    }

    interface OnClickControlListener {
        fun onNextClick()
        fun onPriveClick()
        fun onToggleClick()
        fun onClickControl()
    }

    /**
     * Only this constructor skips init(), so a view built in code has no children or click
     * listeners until init() is called.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }
}
