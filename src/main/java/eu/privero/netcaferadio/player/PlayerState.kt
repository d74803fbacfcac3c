/*
 * Playback phases stored by PlayerStateHolder and read by the UI.
 */
package eu.privero.netcaferadio.player

enum class PlayerState {
    IDLE, BUFFERING, PLAYING, STOPPED, ERROR
}
