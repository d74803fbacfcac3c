/*
 * Shared singleton state, read by MainActivity and RadioViewModel through read-only StateFlows.
 * Writers go through the setters.
 */
package eu.privero.netcaferadio.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object PlayerStateHolder {

    private val _state = MutableStateFlow(PlayerState.IDLE)
    val state: StateFlow<PlayerState> = _state

    private val _currentSong = MutableStateFlow("Waiting for metadata...")
    val currentSong: StateFlow<String> = _currentSong

    fun setState(state: PlayerState) {
        _state.value = state
    }

    fun setCurrentSong(song: String) {
        // Blank titles are dropped, so the last non-blank song stays on display.
        if (song.isNotBlank()) {
            _currentSong.value = song
        }
    }
}
