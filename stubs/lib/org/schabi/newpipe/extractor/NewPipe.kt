// Stand-in for NewPipe's extractor (not served here): holds the Downloader the app hands to init.
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.localization.Localization

object NewPipe {
    private var downloader: Downloader? = null
    private var localization: Localization? = null

    @JvmStatic
    fun init(downloader: Downloader, localization: Localization) {
        this.downloader = downloader
        this.localization = localization
    }

    @JvmStatic
    fun getDownloader(): Downloader = downloader ?: throw IllegalStateException("NewPipe.init was not called")
}
