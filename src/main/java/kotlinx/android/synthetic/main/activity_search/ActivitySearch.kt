// The views of activity_search, as the Kotlin Android Extensions plugin (Gradle only) would supply them.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.widget.PlayerView

/**
 * Each property looks its view up again on every read, in whichever activity it is read from. Ids
 * such as btnBack and loadingView are also used by the player screen, so a read there returns that
 * screen's view.
 */
val Activity.btnBack: Button get() = findViewById(R.id.btnBack)
val Activity.edtSearch: EditText get() = findViewById(R.id.edtSearch)
val Activity.btnSearch: Button get() = findViewById(R.id.btnSearch)
val Activity.rvRecommendSearch: RecyclerView get() = findViewById(R.id.rvRecommendSearch)
val Activity.rvSearch: RecyclerView get() = findViewById(R.id.rvSearch)
val Activity.loadingView: ProgressBar get() = findViewById(R.id.loadingView)
val Activity.emptyView: TextView get() = findViewById(R.id.emptyView)
/**
 * The search screen's mini player, which OnlineTest checks shows the playing title.
 */
val Activity.playerViewSearch: PlayerView get() = findViewById(R.id.playerViewSearch)
