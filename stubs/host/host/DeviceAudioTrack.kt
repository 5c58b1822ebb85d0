// Stand-in for the device's audio output under Robolectric: an AudioTrack whose playback head
// moves in real time while it plays, and which takes only as many frames as its buffer holds.
// Tests and the start install it with @Config(shadows = [DeviceAudioTrack::class]).
package host

import android.media.AudioFormat
import android.media.AudioTrack

import java.nio.ByteBuffer

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class DeviceAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var written = 0L
    private var played = 0L
    private var playingSince = -1L

    private fun frameBytes() = track.channelCount * when (track.audioFormat) {
        AudioFormat.ENCODING_PCM_8BIT -> 1
        AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_32BIT -> 4
        else -> 2
    }

    private fun head(): Long =
        if (playingSince < 0) played else minOf(written, played + (System.nanoTime() - playingSince) * track.sampleRate / 1_000_000_000L)

    private fun take(size: Int): Int {
        val free = (track.bufferSizeInFrames - (written - head())).coerceAtLeast(0)
        val frames = minOf(size / frameBytes().toLong(), free)
        written += frames
        return (frames * frameBytes()).toInt()
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = head().toInt()

    @Implementation
    protected fun native_start() {
        if (playingSince < 0) playingSince = System.nanoTime()
    }

    @Implementation
    protected fun native_pause() {
        played = head()
        playingSince = -1
    }

    @Implementation
    protected fun native_stop() = native_pause()

    @Implementation
    override fun flush() {
        native_pause()
        written = played
    }

    /**
     * isBlocking is ignored here and in the two writes below: a write returns at once with only
     * the bytes that fit, while AudioTrack in blocking mode waits until all are written.
     */
    @Implementation
    override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, isBlocking: Boolean) = take(size)

    @Implementation
    override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, isBlocking: Boolean) = take(size)

    @Implementation
    override fun native_write_native_bytes(data: Any, position: Int, size: Int, format: Int, isBlocking: Boolean) = take(size)
}
