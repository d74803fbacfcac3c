/*
 * Process-wide holder of a title string, exposed read-only as a StateFlow. update replaces it
 * unconditionally.
 */
package eu.privero.netcaferadio.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object MetadataState {

    private val _title = MutableStateFlow("Waiting for metadata...")
    val title: StateFlow<String> = _title

    fun update(text: String) {
        _title.value = text
    }
}
