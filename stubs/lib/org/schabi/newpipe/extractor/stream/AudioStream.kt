// Stand-in for NewPipe's extractor (not served here): one audio stream of a video.
package org.schabi.newpipe.extractor.stream

class AudioStream(val url: String, val mimeType: String)
