/*
 * Exposes the shared player state and forwards play and stop commands to a media controller bound
 * to RadioService's session. The controller is built with the application context and kept in the
 * ViewModel, so it survives activity recreation until onCleared releases it.
 */
package eu.privero.netcaferadio.player

import android.app.Application
import android.content.ComponentName
import androidx.lifecycle.AndroidViewModel
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import eu.privero.netcaferadio.service.RadioService
import kotlinx.coroutines.flow.StateFlow

class RadioViewModel(application: Application) : AndroidViewModel(application) {

    val playerState: StateFlow<PlayerState> = PlayerStateHolder.state

    private var mediaController: MediaController? = null

    init {

        val token = SessionToken(
            application,
            ComponentName(application, RadioService::class.java)
        )

        val future =
            MediaController.Builder(application, token).buildAsync()

        // Until this listener runs, mediaController is still null, so play and stop do nothing.
        future.addListener({

            mediaController = future.get()

        }, MoreExecutors.directExecutor())
    }

    fun play() {
        mediaController?.prepare()
        mediaController?.play()
    }

    fun stop() {
        mediaController?.stop()
    }

    override fun onCleared() {
        mediaController?.release()
        mediaController = null
        super.onCleared()
    }
}
