/*
 * Fetches the current song title from the station's JSON stats endpoint with OkHttp, on the IO
 * dispatcher. Failures give back a placeholder string instead of throwing.
 */
package eu.privero.netcaferadio.network

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class MetadataRepository {

    companion object {
        /** The station's address. */
        var stationUrl = "https://stream.example:9000"
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    suspend fun getCurrentSong(): String =
        withContext(Dispatchers.IO) {

            try {
                val request = Request.Builder()
                    .url("$stationUrl/stats?json=1")
                    .build()

                // use closes the response on every exit, including the early return on a
                // non-success status.
                client.newCall(request).execute().use { response ->

                    if (!response.isSuccessful) return@withContext "No metadata"

                    val body = response.body?.string() ?: ""

                    // An empty or malformed body makes JSONObject throw, and the catch turns that
                    // into the waiting text. A missing songtitle key gives the same text through
                    // optString.
                    val json = JSONObject(body)

                    return@withContext json.optString(
                        "songtitle",
                        "Waiting for metadata..."
                    )
                }

            } catch (e: Exception) {
                return@withContext "Waiting for metadata..."
            }
        }
}
