package eu.privero.netcaferadio

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/** Robolectric's AudioTrack plays all it is given at once; this one plays in real time, as a device does. */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {

    @RealObject private lateinit var track: AudioTrack
    private var started = 0L

    @Implementation
    override fun play() {
        started = SystemClock.elapsedRealtime()
        super.play()
    }

    @Implementation
    override fun getPlaybackHeadPosition() =
        minOf(super.getPlaybackHeadPosition(), ((SystemClock.elapsedRealtime() - started) * track.sampleRate / 1000).toInt())
}
