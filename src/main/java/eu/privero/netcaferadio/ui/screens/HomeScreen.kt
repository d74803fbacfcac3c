/*
 * Stateless screen that shows the given title centred above one button; its label and colour
 * follow isPlaying, and its click goes to onPlayClick.
 */
package eu.privero.netcaferadio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme.colorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun HomeScreen(isPlaying: Boolean, title: String, onPlayClick: () -> Unit?) {
    Column(Modifier.fillMaxSize(), Arrangement.spacedBy(24.dp, Alignment.CenterVertically), Alignment.CenterHorizontally) {
        Text(title)
        // Wrapping the call in a lambda lets a () -> Unit? callback serve as onClick; playing
        // shows Stop in the error colour.
        Button({ onPlayClick() }, colors = ButtonDefaults.buttonColors(if (isPlaying) colorScheme.error else colorScheme.primary)) {
            Text(if (isPlaying) "Stop" else "Play")
        }
    }
}
