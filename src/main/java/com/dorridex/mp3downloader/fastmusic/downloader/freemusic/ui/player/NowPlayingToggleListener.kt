/*
 * Shows or hides the rvNowPlaying list on each click, choosing by its current visibility, with a
 * 400 ms animation that plays once.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.ui.player

import android.animation.Animator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R

class NowPlayingToggleListener(val activity: PlayerActivity) : View.OnClickListener {

    override fun onClick(view: View?) {

        if (activity.findViewById<RecyclerView>(R.id.rvNowPlaying).visibility == View.GONE) {
            // Showing sets VISIBLE in onStart, so the bounce-in is seen from its first frame.
            YoYo.with(Techniques.BounceIn)
                    .duration(400)
                    .onStart(object : YoYo.AnimatorCallback {
                        override fun call(animator: Animator?) {
                            activity.findViewById<RecyclerView>(R.id.rvNowPlaying).visibility = View.VISIBLE
                        }
                    })
                    .repeat(0)
                    .playOn(activity.findViewById<RecyclerView>(R.id.rvNowPlaying))
        } else {
            // Hiding waits for onEnd before setting GONE, so the zoom-out plays on a still-visible
            // list. A click during those 400 ms still finds the list visible and starts the
            // zoom-out again.
            YoYo.with(Techniques.ZoomOut)
                    .duration(400)
                    .repeat(0)
                    .onEnd(object : YoYo.AnimatorCallback {
                        override fun call(animator: Animator?) {
                            activity.findViewById<RecyclerView>(R.id.rvNowPlaying).visibility = View.GONE
                        }
                    }).playOn(activity.findViewById<RecyclerView>(R.id.rvNowPlaying))
        }
    }
}
