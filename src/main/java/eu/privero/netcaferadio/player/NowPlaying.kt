/*
 * Singleton title StateFlow that starts with the waiting text. update overwrites it with any
 * string, blank ones included.
 */
package eu.privero.netcaferadio.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object NowPlaying {

    private val _title = MutableStateFlow("Waiting for metadata...")
    val title: StateFlow<String> = _title

    fun update(title: String) {
        _title.value = title
    }
}
