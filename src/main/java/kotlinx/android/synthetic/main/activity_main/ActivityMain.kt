// The views of activity_main, as the Kotlin Android Extensions plugin (Gradle only) would supply them.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.Button

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget.PlayerView

val Activity.btnSearchOnline: Button get() = findViewById(R.id.btnSearchOnline)
val Activity.btnLibrary: Button get() = findViewById(R.id.btnLibrary)
val Activity.btnRating: Button get() = findViewById(R.id.btnRating)
val Activity.btnMoreApp: Button get() = findViewById(R.id.btnMoreApp)
val Activity.playerViewMain: PlayerView get() = findViewById(R.id.playerViewMain)
