/*
 * An empty abstract activity that adds nothing to BaseActivity.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.base

import com.ali.tiktokdownloadvideo.base.BaseActivity

abstract class BaseLoaderActivity : BaseActivity() {
}
