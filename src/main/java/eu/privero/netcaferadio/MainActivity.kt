/*
 * Hosts the Compose home screen and controls playback through a media controller connected to
 * RadioService's session. The controller is built asynchronously, so taps do nothing until it
 * arrives. Play state and song title come from PlayerStateHolder flows, and the screen recomposes
 * when either one changes.
 */
package eu.privero.netcaferadio

import android.content.ComponentName
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import eu.privero.netcaferadio.player.PlayerState
import eu.privero.netcaferadio.player.PlayerStateHolder
import eu.privero.netcaferadio.service.RadioService
import eu.privero.netcaferadio.ui.screens.HomeScreen
import eu.privero.netcaferadio.ui.theme.NetCafeRadioTheme

class MainActivity : ComponentActivity() {

    private var mediaController: MediaController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sessionToken = SessionToken(
            this,
            ComponentName(this, RadioService::class.java)
        )

        val controllerFuture =
            MediaController.Builder(this, sessionToken).buildAsync()

        // The listener runs on whatever thread completes the future. If the activity is already
        // destroyed by then, onDestroy found nothing to release, so the controller is released
        // here instead.
        controllerFuture.addListener({
            mediaController = controllerFuture.get()
            if (isDestroyed) mediaController?.release()
        }, MoreExecutors.directExecutor())

        setContent {

            val playerState by PlayerStateHolder.state.collectAsState()
            val title by PlayerStateHolder.currentSong.collectAsState()

            NetCafeRadioTheme {

                // Keyed on playerState, so the lambda is rebuilt on each state change. In PLAYING,
                // a tap stops playback. In IDLE, STOPPED or ERROR, a tap prepares and then plays.
                val onPlayClick = remember(playerState) {
                    {
                        when (playerState) {
                            PlayerState.PLAYING ->
                                mediaController?.stop()

                            PlayerState.BUFFERING ->
                                Unit

                            else -> {
                                // prepare comes before play because stop leaves the player idle,
                                // and without prepare play would not load the stream again.
                                mediaController?.prepare()
                                mediaController?.play()
                            }
                        }
                    }
                }

                HomeScreen(
                    isPlaying = playerState == PlayerState.PLAYING,
                    title = title,
                    onPlayClick = onPlayClick
                )
            }
        }
    }

    override fun onDestroy() {
        mediaController?.release()
        mediaController = null
        super.onDestroy()
    }
}
