// Stand-in for NewPipe's extractor (not served here): the HTTP client type the app implements.
package org.schabi.newpipe.extractor.downloader

abstract class Downloader {
    abstract fun get(url: String): Response
}
