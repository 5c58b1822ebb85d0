// Stand-in for the remote hosts the app asks (the suggestion server and the video site), which
// can't be reached here. It answers plain-http requests that reach it as a proxy, from a
// catalogue folder of audio files whose names are the titles: suggestions as toolbar XML, search
// results as JSON, a watch page's player response, and the audio bytes (with ranges).
package host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.util.concurrent.Executors

import javax.sound.sampled.AudioSystem

class StandInSite(private val catalogue: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.executor = Executors.newCachedThreadPool()
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun songs() = (catalogue.listFiles() ?: arrayOf()).filter { it.isFile }.sortedBy { it.name }

    private fun title(file: File) = file.nameWithoutExtension

    /**
     * Each id is the first 11 hex digits of the SHA-1 of the file name, so a file keeps its id
     * from run to run. Real ids on the video site are also 11 characters long, but they use
     * letters, digits, '-' and '_', not only hex digits.
     */
    fun videoId(file: File): String =
        MessageDigest.getInstance("SHA-1").digest(file.name.toByteArray()).joinToString("") { "%02x".format(it) }.take(11)

    private fun durationMs(file: File): Long {
        val format = AudioSystem.getAudioFileFormat(file)
        return (format.frameLength * 1000L / format.format.frameRate).toLong()
    }

    private fun mimeType(file: File) = when (file.extension.lowercase()) {
        "wav" -> "audio/wav"
        "mp3" -> "audio/mpeg"
        else -> "audio/" + file.extension.lowercase()
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }

    private fun json(s: String) = org.json.JSONObject.quote(s)

    private fun xml(s: String) = s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")

    private fun send(exchange: HttpExchange, code: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestURI.host ?: exchange.requestHeaders.getFirst("Host") ?: ""
        val q = query(exchange)
        when {
            host.startsWith("suggestqueries.") && exchange.requestURI.path == "/complete/search" -> {
                val prefix = (q["q"] ?: "").lowercase()
                val found = songs().map { title(it) }.filter { it.lowercase().startsWith(prefix) }
                send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><toplevel>" +
                    found.joinToString("") { "<CompleteSuggestion><suggestion data=\"${xml(it)}\"/></CompleteSuggestion>" } + "</toplevel>")
            }
            exchange.requestURI.path == "/youtube/v3/search" -> {
                val words = (q["q"] ?: "").lowercase().split(" ").filter { it.isNotBlank() }
                val found = songs().filter { f -> words.isNotEmpty() && words.all { title(f).lowercase().contains(it) } }
                send(exchange, 200, "application/json", "{\"items\":[" + found.joinToString(",") { f ->
                    "{\"id\":{\"videoId\":${json(videoId(f))}},\"contentDetails\":{\"duration\":${json(Duration.ofMillis(durationMs(f)).toString())}}," +
                        "\"snippet\":{\"title\":${json(title(f))},\"description\":${json(f.name)},\"publishedAt\":${json(Instant.ofEpochMilli(f.lastModified()).toString())}," +
                        "\"channelId\":${json(videoId(catalogue))},\"channelTitle\":${json(catalogue.name)}," +
                        "\"thumbnails\":{\"default\":{\"url\":\"http://i.ytimg.com/vi/${videoId(f)}/default.jpg\"}}}}"
                } + "]}")
            }
            exchange.requestURI.path == "/watch" || exchange.requestURI.path == "/audio" -> {
                val file = songs().firstOrNull { videoId(it) == q["v"] }
                if (file == null) send(exchange, 404, "text/plain", "no video " + q["v"])
                else if (exchange.requestURI.path == "/watch") send(exchange, 200, "application/json",
                    "{\"streamingData\":{\"adaptiveFormats\":[{\"mimeType\":${json(mimeType(file))},\"url\":\"http://www.youtube.com/audio?v=${videoId(file)}\"}]}}")
                else sendFile(exchange, file)
            }
            else -> send(exchange, 404, "text/plain", "not found")
        }
    }

    // A "bytes=from-" or "bytes=from-to" range gets a 206 with that slice.
    private fun sendFile(exchange: HttpExchange, file: File) {
        val bytes = file.readBytes()
        // Only the first "bytes=from-" or "bytes=from-to" range in the header is served. A suffix
        // range such as "bytes=-500" does not match, so the whole file goes back with a 200.
        val range = Regex("bytes=(\\d+)-(\\d*)").find(exchange.requestHeaders.getFirst("Range") ?: "")
        exchange.responseHeaders.add("Content-Type", mimeType(file))
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range == null) {
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        val from = range.groupValues[1].toInt()
        val to = range.groupValues[2].toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        exchange.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
        exchange.sendResponseHeaders(206, (to - from + 1).toLong())
        exchange.responseBody.write(bytes, from, to - from + 1)
    }
}
