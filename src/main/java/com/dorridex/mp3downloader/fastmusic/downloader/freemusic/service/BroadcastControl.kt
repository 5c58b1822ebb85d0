package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.bus.Control

import org.greenrobot.eventbus.EventBus

/**
 * Receives the notification buttons' broadcasts and hands each action to MusicPlayerService.
 */
class BroadcastControl : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.let { EventBus.getDefault().post(Control(it)) }
    }
}
