package unnamed

import android.view.View

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget.PlayerView

/**
 * id selects the callback: 0 next, 1 previous, 2 toggle, 3 control; other ids throw.
 */
internal class PlayerViewClickListener(val id:Int, val playerView: PlayerView) : View.OnClickListener{
    override fun onClick(v: View?) {
        when(id){
            0 -> playerView.listener.onNextClick()
            1 -> playerView.listener.onPriveClick()
            2 -> playerView.listener.onToggleClick()
            3 -> playerView.listener.onClickControl()
            else -> throw NullPointerException()
        }
    }
}
