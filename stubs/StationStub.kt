// Stand-in for the station's server, which can't be had here: on 127.0.0.1 it streams silent MP3
// with ICY titles at /stream and serves its stats at /stats?json=1.
package eu.privero.netcaferadio

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import org.json.JSONObject

class StationStub : AutoCloseable {

    @Volatile var songTitle: String? = null // null: nothing on air
    @Volatile var onAir = true
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val url = "http://127.0.0.1:${server.localPort}"

    // 1 s of silence: 38 empty MP3 frames, 128 kbit/s, 44.1 kHz.
    private val second = ByteArray(38 * 417) { byteArrayOf(-1, -5, -112).getOrElse(it % 417) { 0 } }

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) runCatching { server.accept().let { thread(isDaemon = true) { it.use(::serve) } } }
        }
    }

    private fun serve(socket: Socket) = runCatching {
        val path = socket.getInputStream().bufferedReader().readLine().split(" ")[1]
        val out = socket.getOutputStream()
        if (path == "/stats?json=1") {
            out.write("HTTP/1.0 200 OK\r\n\r\n${JSONObject().put("songtitle", songTitle)}".toByteArray())
        } else if (path == "/stream" && onAir) {
            out.write("HTTP/1.0 200 OK\r\nicy-metaint: ${second.size}\r\n\r\n".toByteArray())
            // 5 s at once, then 1 s a second, each with its ICY title.
            for (sent in 1..Int.MAX_VALUE) {
                val title = "StreamTitle='${songTitle ?: ""}';".toByteArray()
                val blocks = title.size / 16 + 1
                out.write(second + blocks.toByte() + title.copyOf(blocks * 16))
                if (sent > 5) Thread.sleep(1000)
            }
        } else {
            out.write("HTTP/1.0 404 Not Found\r\n\r\n".toByteArray())
        }
    }

    override fun close() = server.close()
}
