// Stand-in for the usage statistics server: a small HTTP server on 127.0.0.1 that accepts the
// app's JSON events, refuses a wrong app id or key, and keeps what it received.
package com.taltelio.medicalassistant.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class StatsServerStub(private val appId: String, private val apiKey: String, port: Int) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val accepted = mutableListOf<JsonObject>()
    private var refusedCount = 0

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            val headers = exchange.requestHeaders
            val status = when {
                exchange.requestMethod != "POST" -> 405
                headers.getFirst("X-App-Id") != appId || headers.getFirst("X-Api-Key") != apiKey -> 401
                else -> try {
                    val event = JsonParser.parseString(body).asJsonObject
                    if (event.get("appId")?.asString != appId || !event.has("event")) 400
                    else { synchronized(this) { accepted.add(event) }; 202 }
                } catch (e: Exception) {
                    400
                }
            }
            if (status != 202) synchronized(this) { refusedCount++ }
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
        }
        server.start()
    }

    /** The accepted events, oldest first. */
    fun events(): List<JsonObject> = synchronized(this) { accepted.toList() }

    /** The names of the accepted events, oldest first. */
    fun eventNames(): List<String> = events().map { it.get("event").asString }

    fun refused(): Int = synchronized(this) { refusedCount }

    override fun close() = server.stop(0)
}
