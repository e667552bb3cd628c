// Stand-in for the app's update host (the server of version.json): a small HTTP server on
// 127.0.0.1 that serves the files of a folder it is given. Used by the launch command and tests.
package com.taltelio.medicalassistant.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class UpdateHostStub(private val root: File, port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val requests = mutableListOf<String>()

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            synchronized(requests) { requests.add("${exchange.requestMethod} $path") }
            val file = File(root, path.removePrefix("/")).canonicalFile
            val inRoot = file.path.startsWith(root.canonicalPath + File.separator)
            if (exchange.requestMethod == "GET" && inRoot && file.isFile) {
                val bytes = file.readBytes()
                exchange.responseHeaders.add("Content-Type", if (file.name.endsWith(".json")) "application/json" else "application/octet-stream")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }

    /** Address of a file under the served folder, e.g. url("version.json"). */
    fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"

    override fun close() = server.stop(0)
}
