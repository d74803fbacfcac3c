/*
 * Wraps content in MaterialTheme with its default colours, typography and shapes.
 */
package eu.privero.netcaferadio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun NetCafeRadioTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
