package eu.privero.netcaferadio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun HomeScreen(isPlaying: Boolean, artist: String, onPlayClick: () -> Unit?) {
    Column(verticalArrangement = Arrangement.spacedBy(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        BasicText(artist, style = TextStyle(fontSize = 20.sp))
        BasicText(
            if (isPlaying) "Stop" else "Play",
            Modifier.clickable { onPlayClick() }.background(Color(0xFF1565C0)).padding(32.dp, 12.dp),
            TextStyle(Color.White, 18.sp)
        )
    }
}
