// Stand-in for the app's two servers (release files and the visit API), on loopback.
package com.welribex.stubs

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class StubServer(private val root: File, port: Int = 0) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val received = Collections.synchronizedList(mutableListOf<String>())

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val visits: List<String> get() = synchronized(received) { received.toList() }

    init {
        server.createContext("/api/welribex/visit") { ex -> handle(ex) { visit(it) } }
        server.createContext("/") { ex -> handle(ex) { file(it) } }
    }

    fun start(): StubServer {
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    private fun handle(ex: HttpExchange, block: (HttpExchange) -> Unit) {
        try {
            block(ex)
        } finally {
            ex.close()
        }
    }

    private fun visit(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return send(ex, 405, "text/plain", "POST only".toByteArray())
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val id = try {
            JsonParser.parseString(body).asJsonObject.get("device_id")?.asString
        } catch (e: Exception) {
            null
        }
        if (id == null) return send(ex, 400, "application/json", """{"ok":false}""".toByteArray())
        received.add(id)
        send(ex, 200, "application/json", """{"ok":true,"visits":${received.size}}""".toByteArray())
    }

    private fun file(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val f = File(root, path).canonicalFile
        val inside = f.path.startsWith(root.canonicalFile.path + File.separator)
        if (ex.requestMethod != "GET" || !inside || !f.isFile) {
            return send(ex, 404, "text/plain", "not found".toByteArray())
        }
        send(ex, 200, contentType(f.name), f.readBytes())
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong()) // sets Content-Length
        ex.responseBody.use { it.write(body) }
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "json" -> "application/json"
        "apk" -> "application/vnd.android.package-archive"
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        else -> "application/octet-stream"
    }
}

fun main(args: Array<String>) {
    val root = File(args.getOrElse(0) { "stubs/site" })
    val port = args.getOrElse(1) { "8080" }.toInt()
    val server = StubServer(root, port).start()
    println(server.baseUrl)
}
