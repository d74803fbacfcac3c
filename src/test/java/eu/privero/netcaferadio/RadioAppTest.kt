package eu.privero.netcaferadio

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.media3.session.MediaSessionService
import eu.privero.netcaferadio.network.MetadataRepository
import eu.privero.netcaferadio.player.PlayerState
import eu.privero.netcaferadio.player.PlayerState.BUFFERING
import eu.privero.netcaferadio.player.PlayerState.IDLE
import eu.privero.netcaferadio.player.PlayerState.PLAYING
import eu.privero.netcaferadio.player.PlayerStateHolder
import eu.privero.netcaferadio.player.RadioViewModel
import eu.privero.netcaferadio.service.RadioService
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class RadioAppTest {

    private val station = StationStub()
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(RadioService::class.java)

    @Before
    fun setUp() {
        MetadataRepository.stationUrl = station.url
        PlayerStateHolder.setState(IDLE)
        PlayerStateHolder.setCurrentSong("Waiting for metadata...")
        // Robolectric binds no service by itself: it is told to hand RadioService's binder to controllers.
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, RadioService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.create().get().onBind(intent))
    }

    @After
    fun tearDown() {
        service.destroy()
        station.close()
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }

    private fun settle() = repeat(50) { step() }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(2000) { if (condition()) return else step() }
        throw AssertionError("stuck at ${PlayerStateHolder.state.value}")
    }

    private fun waitFor(state: PlayerState) = waitUntil { PlayerStateHolder.state.value == state }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .findViewById<ViewGroup>(android.R.id.content)!!.let { (it.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest }

    private fun RootForTest.shows(text: String) = semanticsOwner.getAllSemanticsNodes(true).firstOrNull { node ->
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == text }
    }

    private fun RootForTest.tap(text: String) {
        waitUntil { shows(text) != null }
        shows(text)!!.config[SemanticsActions.OnClick].action!!()
    }

    @Test
    fun screenPlaysShowsTheSongStopsAndPlaysAgain() {
        station.songTitle = "Artist - Song"
        val screen = launch()
        waitUntil { screen.shows("Waiting for metadata...") != null }
        PlayerStateHolder.setState(BUFFERING)
        settle()
        screen.tap("Play")
        settle()
        assertEquals(BUFFERING, PlayerStateHolder.state.value)
        PlayerStateHolder.setState(IDLE)
        settle()
        screen.tap("Play")
        waitFor(PLAYING)
        waitUntil { screen.shows("Artist - Song") != null }
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        screen.tap("Stop")
        waitFor(PlayerState.STOPPED)
        screen.tap("Play")
        waitFor(PLAYING)
    }

    @Test
    fun failedStreamIsAnErrorThatATapRetries() {
        station.onAir = false
        val screen = launch()
        screen.tap("Play")
        waitFor(PlayerState.ERROR)
        station.onAir = true
        screen.tap("Play")
        waitFor(PLAYING)
    }

    @Test
    fun viewModelAndScreenShareTheSession() {
        val screen = launch()
        val model = RadioViewModel(app)
        settle()
        model.play()
        screen.tap("Stop")
        waitUntil { model.playerState.value == PlayerState.STOPPED }
        model.play()
        waitUntil { model.playerState.value == PLAYING }
        model.stop()
        waitFor(PlayerState.STOPPED)
    }

    @Test
    fun songTitleComesFromTheStationStats() {
        val repository = MetadataRepository()
        fun song() = runBlocking { repository.getCurrentSong() }
        station.songTitle = "Artist - Song"
        PlayerStateHolder.setCurrentSong(song())
        station.songTitle = " "
        PlayerStateHolder.setCurrentSong(song())
        assertEquals("Artist - Song", PlayerStateHolder.currentSong.value)
        MetadataRepository.stationUrl = station.url + "/closed"
        assertEquals("No metadata", song())
        station.close()
        assertEquals("Waiting for metadata...", song())
    }
}
