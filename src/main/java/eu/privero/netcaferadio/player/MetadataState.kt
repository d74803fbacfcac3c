package eu.privero.netcaferadio.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object MetadataState {

    /**
     * Accepts any text, including blank, unlike PlayerStateHolder.setCurrentSong.
     */
    private val _artist = MutableStateFlow("Waiting for metadata...")
    val artist: StateFlow<String> = _artist

    fun update(text: String) {
        _artist.value = text
    }
}
