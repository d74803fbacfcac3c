// Stand-in for the station's server, which can't be had here. On 127.0.0.1 it streams silence as
// 8 kHz 16-bit mono WAV, which needs no decoder, at /stream and gives its stats at /stats?json=1.
package eu.privero.netcaferadio

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import org.json.JSONObject

class StationStub : AutoCloseable {

    @Volatile var songTitle = ""
    @Volatile var onAir = true
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/stats") {
            val body = JSONObject().put("songtitle", songTitle).toString().toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.createContext("/stream") {
            if (!onAir) return@createContext it.sendResponseHeaders(503, -1)
            it.sendResponseHeaders(200, 0)
            // A live stream has no length: the RIFF and data sizes stay at their maximum.
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(-1)
                .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
                .putShort(2).putShort(16).put("data".toByteArray()).putInt(-1)
            runCatching {
                it.responseBody.use { out ->
                    out.write(header.array() + ByteArray(80000)) // five seconds at once, then real time
                    while (true) {
                        Thread.sleep(100)
                        out.write(ByteArray(1600))
                    }
                }
            }
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    override fun close() = server.stop(0)
}
