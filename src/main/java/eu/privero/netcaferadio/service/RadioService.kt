/*
 * Plays the station inside a media session service. onCreate builds one ExoPlayer for the
 * station's stream URL and wraps it in a MediaSession that every controller gets. A listener
 * mirrors the player into PlayerStateHolder: each batch of events becomes one PlayerState, and
 * isPlaying changes start or stop a main-scope coroutine that pushes the current song title.
 * onDestroy ends that coroutine, then releases the player and the session.
 */
package eu.privero.netcaferadio.service

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import eu.privero.netcaferadio.network.MetadataRepository
import eu.privero.netcaferadio.player.PlayerState
import eu.privero.netcaferadio.player.PlayerStateHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RadioService : MediaSessionService() {

    private var mediaSession: MediaSession? = null
    private val scope = MainScope()
    private val metadataRepository = MetadataRepository()
    private var metadataJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this).build()
        player.setMediaItem(MediaItem.fromUri("${MetadataRepository.stationUrl}/stream"))
        player.addListener(object : Player.Listener {

            override fun onEvents(player: Player, events: Player.Events) {
                PlayerStateHolder.setState(
                    when {
                        // The order sets priority: an error wins over playing, and playing wins
                        // over buffering; ready-but-paused and idle both count as STOPPED.
                        player.playerError != null -> PlayerState.ERROR
                        player.isPlaying -> PlayerState.PLAYING
                        player.playbackState == Player.STATE_BUFFERING -> PlayerState.BUFFERING
                        else -> PlayerState.STOPPED
                    }
                )
            }

            // While playing, the title is fetched every 10 s.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Cancelling first keeps at most one polling loop when playback toggles; on stop
                // the job just stays cancelled.
                metadataJob?.cancel()
                if (isPlaying) metadataJob = scope.launch {
                    while (true) {
                        // The first title is fetched at once when playback starts, not after the
                        // first delay.
                        PlayerStateHolder.setCurrentSong(metadataRepository.getCurrentSong())
                        delay(10_000)
                    }
                }
            }
        })
        mediaSession = MediaSession.Builder(this, player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo) = mediaSession

    override fun onDestroy() {
        scope.cancel()
        mediaSession?.run { player.release(); release() }
        super.onDestroy()
    }
}
