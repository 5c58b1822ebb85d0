// Stand-in for NewPipe's extractor (not served here): one HTTP answer.
package org.schabi.newpipe.extractor.downloader

class Response(private val responseCode: Int, private val responseBody: String) {
    fun responseCode() = responseCode

    fun responseBody() = responseBody
}
