/*
 * Reads the key event from a media-button broadcast and posts a Control carrying the matching
 * notification action to the event bus.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.Control

import org.greenrobot.eventbus.EventBus

/**
 * Turns the media keys' presses into the notification's actions.
 */
class MediaControlButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        // A press sends a down event and an up event; acting on down only runs each action once.
        if (event == null || event.action != KeyEvent.ACTION_DOWN) return
        val action = when (event.keyCode) {
            // Play, pause, play/pause and the headset hook all map to the one toggle action.
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_togle"
            KeyEvent.KEYCODE_MEDIA_NEXT -> "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_next"
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "com.dorridex.mp3downloader.fastmusic.downloader.freemusic.action_prive"
            else -> return
        }
        EventBus.getDefault().post(Control(action))
    }
}
