// Stand-in for the device around the app under Robolectric: it grants the permissions, mounts the
// shared storage (with free space), registers the media store stand-in, points the JVM's HTTP at
// the stand-in site, runs the services the way the system would (binding hands out the real
// service, startService reaches onStartCommand, media keys reach the manifest's receiver), and
// moves the main looper and the clock on. DeviceAudioTrack plays the sound.
package host

import android.Manifest
import android.app.Application
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent

import com.bumptech.glide.Glide
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.service.MusicPlayerService

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

object Host {
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
    )
    lateinit var site: StandInSite
    lateinit var catalogue: File
    private val services = LinkedHashMap<String, ServiceController<out Service>>()
    private var startId = 0

    val app: Application get() = RuntimeEnvironment.getApplication()

    val music: MusicPlayerService get() = services.getValue(MusicPlayerService::class.java.name).get() as MusicPlayerService

    fun boot() {
        EventBus.getDefault().removeAllStickyEvents()
        shadowOf(app).grantPermissions(*permissions)
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        val storage = File(app.filesDir.parentFile, "sdcard").toPath()
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(storage.toFile(), 1 shl 20, 1 shl 19, 1 shl 19)
        catalogue = File(app.cacheDir, "catalogue").apply { mkdirs() }
        site = StandInSite(catalogue).start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", site.port.toString())
        runService(MusicPlayerService::class.java)
        runService(FileDownloadService.SeparateProcessService::class.java)
        // The downloader's service runs in its own process on a device; in this one JVM its handler
        // took the app's message receiver, so the app side gets its own back.
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
    }

    private fun runService(type: Class<out Service>) {
        val controller = Robolectric.buildService(type).create()
        services[type.name] = controller
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(app, type), controller.get().onBind(Intent(app, type)))
    }

    // Downloads still running stop, and the app lets go of this test's downloader service.
    fun shutdown() {
        idle()
        if (FileDownloader.getImpl().isServiceConnected) {
            FileDownloader.getImpl().pauseAll()
            waitFor(500) { false }
        }
        FileDownloader.getImpl().unBindService()
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
        site.stop()
        Glide.tearDown()
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** Runs the main looper, handing each started intent, in order, to its service's onStartCommand. */
    fun idle() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intents = generateSequence { shadowOf(app).nextStartedService }.toList().reversed()
            if (intents.isEmpty()) return
            intents.forEach { services[it.component?.className]?.get()?.onStartCommand(it, 0, ++startId) }
        }
    }

    /** Delivers a media key press to the receivers the app's manifest declares for it, as the system does. */
    fun mediaKey(keyCode: Int) {
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
        for (info in app.packageManager.queryBroadcastReceivers(intent, 0)) {
            val receiver = Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver
            receiver.onReceive(app, Intent(intent).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode)))
        }
        idle()
    }

    /** Moves the clock on, running what falls due. */
    fun advance(duration: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        idle()
    }

    /** Runs the main looper until done() holds, while background threads work in real time. */
    fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        return false
    }

    /** Writes seconds of a 440 Hz tone as a 16-bit mono PCM WAV file. */
    fun wav(file: File, seconds: Double): File {
        val rate = 8000
        val samples = (rate * seconds).toInt()
        val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) data.putShort((Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt().toShort())
        file.parentFile.mkdirs()
        file.writeBytes(data.array())
        return file
    }
}
