/*
 * Robolectric tests that run the real service, activity and view model against a local
 * StationStub, clicking through the Compose semantics tree and checking PlayerStateHolder. The
 * constructor registers the created service's binder, so every later bind from the app reaches
 * this one instance. Tests poll with waitUntil while the main looper and real time both advance.
 */
package eu.privero.netcaferadio

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions.OnClick
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.media3.session.MediaSessionService
import eu.privero.netcaferadio.network.MetadataRepository
import eu.privero.netcaferadio.player.PlayerState
import eu.privero.netcaferadio.player.PlayerStateHolder
import eu.privero.netcaferadio.player.RadioViewModel
import eu.privero.netcaferadio.service.RadioService
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioAppTest {

    private val station = StationStub()
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(RadioService::class.java)

    init {
        // This must come before service.create(), because onCreate builds the stream URI from
        // stationUrl.
        MetadataRepository.stationUrl = station.url
        PlayerStateHolder.setState(PlayerState.IDLE)
        PlayerStateHolder.setCurrentSong("Waiting for metadata...")
        val binder = service.create().get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RadioService::class.java), binder)
    }

    @After
    fun tearDown() {
        service.destroy()
        station.close()
    }

    /**
     * Each round advances the paused main looper by 10 ms and sleeps 10 ms so the stub and player
     * threads progress. Only the default 2000 rounds (about 20 s) fail on a false condition,
     * reporting the state.
     */
    private fun waitUntil(steps: Int = 2000, condition: () -> Boolean) {
        repeat(steps) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        check(steps < 2000) { PlayerStateHolder.state.value }
    }

    /**
     * Runs 50 rounds and never fails, since the condition is never true and 50 is under 2000.
     */
    private fun settle() = waitUntil(50) { false }

    private fun waitFor(state: PlayerState) = waitUntil { PlayerStateHolder.state.value == state }

    /**
     * Takes the content view's first child's first child as the Compose root; the cast throws if
     * the layout differs.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .findViewById<ViewGroup>(android.R.id.content)!!.let { (it.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest }

    /**
     * Matches merged semantics nodes by exact text; null when none matches.
     */
    private fun RootForTest.find(text: String) =
        semanticsOwner.getAllSemanticsNodes(true).find { it.config.getOrElse(Text) { emptyList() }.any { t -> t.text == text } }

    private fun RootForTest.tap(text: String) {
        settle()
        // The click action is invoked directly; !! throws if the node or its action is missing.
        find(text)!!.config[OnClick].action!!()
    }

    @Test
    fun screenAndViewModelPlayTheStation() {
        station.songTitle = "Artist - Song"
        Robolectric.buildActivity(MainActivity::class.java).setup().destroy()
        Robolectric.buildActivity(MainActivity::class.java).create().destroy()
        settle()
        // One activity set up and one only created, both destroyed, must leave the session with
        // exactly one controller.
        assertEquals(1, service.get().sessions[0].connectedControllers.size)
        val screen = launch()
        val model = RadioViewModel(app)
        waitUntil { screen.find("Waiting for metadata...") != null && screen.find("Play") != null }
        // Pressing Play while BUFFERING is reported must leave that state untouched.
        PlayerStateHolder.setState(PlayerState.BUFFERING)
        screen.tap("Play")
        settle()
        assertEquals(PlayerState.BUFFERING, PlayerStateHolder.state.value)
        PlayerStateHolder.setState(PlayerState.IDLE)
        screen.tap("Play")
        waitUntil { screen.find("Artist - Song") != null && screen.find("Stop") != null }
        checkNotNull(shadowOf(service.get()).lastForegroundNotification)
        station.songTitle = "Next Song"
        // Advancing the main looper by 10 s lets the service's polling delay elapse, so the new
        // title is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitUntil { screen.find("Next Song") != null }
        screen.tap("Stop")
        waitFor(PlayerState.STOPPED)
        screen.tap("Play")
        waitFor(PlayerState.PLAYING)
        model.stop()
        waitFor(PlayerState.STOPPED)
        model.play()
        waitFor(PlayerState.PLAYING)
        // The stub now answers /stream with 404, so Play after Stop must end in ERROR.
        station.onAir = false
        screen.tap("Stop")
        screen.tap("Play")
        waitFor(PlayerState.ERROR)
    }

    @Test
    fun songTitleComesFromTheStationStats() {
        fun song() = runBlocking { MetadataRepository().getCurrentSong() }
        station.songTitle = "Artist - Song"
        PlayerStateHolder.setCurrentSong(song())
        // A blank title must not replace the previous one in the holder.
        station.songTitle = " "
        PlayerStateHolder.setCurrentSong(song())
        assertEquals("Artist - Song", PlayerStateHolder.currentSong.value)
        // A null value makes JSONObject.put drop the songtitle key.
        station.songTitle = null
        assertEquals("Waiting for metadata...", song())
        // Paths under /closed get the stub's 404, giving No metadata; after close the refused
        // connection gives the placeholder.
        MetadataRepository.stationUrl += "/closed"
        assertEquals("No metadata", song())
        station.close()
        assertEquals("Waiting for metadata...", song())
    }
}
